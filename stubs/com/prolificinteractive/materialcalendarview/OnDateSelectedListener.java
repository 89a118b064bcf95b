// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): told when the user selects or deselects a day.
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(DayView dayView, MaterialCalendarView widget, CalendarDay date, boolean selected);
}
