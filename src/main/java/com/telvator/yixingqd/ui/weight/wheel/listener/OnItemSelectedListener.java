package com.telvator.yixingqd.ui.weight.wheel.listener;

/**
 * Called when a WheelView comes to rest after the user scrolled it; setCurrentItem does not call
 * it.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
