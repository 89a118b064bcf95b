package com.telvator.yixingqd.ui.weight.wheel;

import android.content.Context;
import android.view.ViewGroup;

import com.telvator.yixingqd.ui.weight.wheel.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Settings of a TimeWheelPicker. type and label have six entries: year, month, day, hour,
 * minute, second; only the columns whose type is true are shown.
 */
public class TimePickerBuilder {

    final Context context;
    final OnTimeSelectListener listener;
    boolean[] type = {true, true, true, false, false, false};
    String[] labels = {"", "", "", "", "", ""};
    boolean cyclic;
    int dividerColor = 0xFFD5D5D5;
    int contentSize = 18;
    Calendar date = Calendar.getInstance();
    int bgColor = 0xFFFFFFFF;
    ViewGroup decorView;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hour, String minute, String second) {
        this.labels = new String[]{year, month, day, hour, minute, second};
        return this;
    }

    public TimePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /**
     * Text size of the wheels in sp.
     */
    public TimePickerBuilder setContentSize(int contentSize) {
        this.contentSize = contentSize;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setBgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * The picker is added to this view when built; with null it is built but not shown.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public TimeWheelPicker build() {
        return new TimeWheelPicker(this);
    }
}
