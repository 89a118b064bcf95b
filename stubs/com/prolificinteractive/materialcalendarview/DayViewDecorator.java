// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): decides which days a DayViewFacade change applies to. month is the Calendar month of the page shown.
package com.prolificinteractive.materialcalendarview;

public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day, int month);

    void decorate(DayViewFacade view);
}
