package com.telvator.yixingqd.ui.weight.wheel.adapter;

import java.util.List;

/**
 * Items of a WheelView. The list is kept by reference, so a caller that changes it calls
 * WheelView.setItems (or setAdapter) again to redraw. Callers pass the list's size as length;
 * the list itself is what is drawn.
 */
public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items, int length) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }
}
