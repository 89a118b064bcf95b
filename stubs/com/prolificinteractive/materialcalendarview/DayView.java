// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): the cell of one day; checked when selected.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.CheckedTextView;

public class DayView extends CheckedTextView {
    private CalendarDay date;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    void bind(CalendarDay date, boolean enabled, boolean checked, String remain) {
        this.date = date;
        setText(remain == null ? String.valueOf(date.getDay()) : date.getDay() + "\n" + remain);
        setEnabled(enabled);
        setChecked(checked);
        setTextColor(checked ? Color.WHITE : (enabled ? Color.BLACK : Color.LTGRAY));
        setBackgroundColor(checked ? 0xFF2F9BFF : Color.TRANSPARENT);
    }

    public CalendarDay getDate() {
        return date;
    }
}
