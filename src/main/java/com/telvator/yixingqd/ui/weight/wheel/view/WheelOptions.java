package com.telvator.yixingqd.ui.weight.wheel.view;

import com.telvator.yixingqd.ui.weight.wheel.adapter.ArrayWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.listener.OnItemSelectedListener;

import java.util.List;

/**
 * Two wheels picked together, such as the start and end of a time span. Each wheel reports to
 * its own listener; setCurrentItems moves both without calling them, so a listener can correct
 * the other wheel.
 */
public class WheelOptions<T> {

    private final WheelView firstWheel;
    private final WheelView secondWheel;

    public WheelOptions(WheelView firstWheel, WheelView secondWheel) {
        this.firstWheel = firstWheel;
        this.secondWheel = secondWheel;
    }

    public void setPicker(List<T> firstItems, List<T> secondItems,
                          OnItemSelectedListener firstListener, OnItemSelectedListener secondListener) {
        firstWheel.setAdapter(new ArrayWheelAdapter<>(firstItems, firstItems.size()));
        secondWheel.setAdapter(new ArrayWheelAdapter<>(secondItems, secondItems.size()));
        firstWheel.setOnItemSelectedListener(firstListener);
        secondWheel.setOnItemSelectedListener(secondListener);
    }

    public void setCurrentItems(int firstIndex, int secondIndex) {
        firstWheel.setCurrentItem(firstIndex);
        secondWheel.setCurrentItem(secondIndex);
    }
}
