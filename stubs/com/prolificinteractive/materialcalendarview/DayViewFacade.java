// Stand-in for the app's modified material-calendarview (not served by any registry; the served
// 1.4.3 differs in the signatures the app calls): what a decorator may change on a day.
package com.prolificinteractive.materialcalendarview;

public class DayViewFacade {
    private boolean daysDisabled;

    DayViewFacade() {
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }

    boolean areDaysDisabled() {
        return daysDisabled;
    }

    void reset() {
        daysDisabled = false;
    }
}
