/*
 * Builds one horizontal row of WheelViews from a TimePickerBuilder, one wheel for each enabled
 * column of year, month, day, hour, minute and second. Each wheel starts on the builder's date
 * value, and all wheels take an equal share of the width. The finished row adds itself to the
 * builder's decorView when one is set.
 */
package com.telvator.yixingqd.ui.weight.wheel;

import android.widget.LinearLayout;

import com.telvator.yixingqd.ui.weight.wheel.adapter.NumericWheelAdapter;
import com.telvator.yixingqd.ui.weight.wheel.view.WheelView;

import java.util.Calendar;

/**
 * A row of number wheels for the date and time columns a TimePickerBuilder turned on, starting at
 * the builder's date. Years run ten either side of it.
 */
public class TimeWheelPicker extends LinearLayout {

    /**
     * Index i here, in builder.type and in builder.labels all refer to the same column.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    TimeWheelPicker(TimePickerBuilder builder) {
        super(builder.context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(builder.bgColor);
        Calendar date = builder.date;
        for (int i = 0; i < FIELDS.length; i++) {
            if (!builder.type[i]) {
                continue;
            }
            int value = date.get(FIELDS[i]);
            // The year range is the value ±10, so 2024 gives 2014 to 2034. Other columns use the
            // calendar's actual bounds for that date, so a February date ends the day wheel at 28
            // or 29.
            int min = i == 0 ? value - 10 : date.getActualMinimum(FIELDS[i]);
            int max = i == 0 ? value + 10 : date.getActualMaximum(FIELDS[i]);
            // Months are shown 1 to 12.
            int shift = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            WheelView wheel = new WheelView(getContext());
            wheel.setAdapter(new NumericWheelAdapter(min + shift, max + shift));
            // The item index counts from min, so the month shift is left out here. For example,
            // January is value 0 and min 0, which gives item 0, drawn as 1.
            wheel.setCurrentItem(value - min);
            wheel.setLabel(builder.labels[i]);
            wheel.setCyclic(builder.cyclic);
            wheel.setDividerColor(builder.dividerColor);
            wheel.setTextSize(builder.contentSize);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (builder.decorView != null) {
            builder.decorView.addView(this);
        }
    }
}
