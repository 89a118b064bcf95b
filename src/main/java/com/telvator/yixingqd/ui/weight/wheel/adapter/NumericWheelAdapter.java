/*
 * Fills an ArrayWheelAdapter with consecutive Integers, so minValue 3 and maxValue 5 give 3, 4 and
 * 5 at indexes 0 to 2.
 */
package com.telvator.yixingqd.ui.weight.wheel.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

    public NumericWheelAdapter(int minValue, int maxValue) {
        super(range(minValue, maxValue), maxValue - minValue + 1);
    }

    private static List<Integer> range(int minValue, int maxValue) {
        List<Integer> values = new ArrayList<>();
        // A maxValue below minValue leaves the list, and so the wheel, empty.
        for (int i = minValue; i <= maxValue; i++) {
            values.add(i);
        }
        return values;
    }
}
