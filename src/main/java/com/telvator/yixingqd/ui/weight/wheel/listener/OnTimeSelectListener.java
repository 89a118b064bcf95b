package com.telvator.yixingqd.ui.weight.wheel.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the time picked on a TimeWheelPicker and the view it was picked for.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
