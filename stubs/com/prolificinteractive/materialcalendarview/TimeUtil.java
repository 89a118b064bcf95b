// Stand-in for TimeUtil of the app's modified material-calendarview (the served 1.4.3 has no such
// class): day and month comparisons in the device's time zone, written from its callers
// (DayCardActivity, MonthCardActivity, ParkingPlaceAdapter, ShareParkOrderDetailActivity).
// Months are Calendar months (0 = January); a month out of 0..11 rolls into the next/previous year.
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;

public class TimeUtil {

    /** Midnight (local) of the day holding millis. */
    public static long getDayStartTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static boolean isSameDayOfMillis(long millis1, long millis2) {
        return getDayStartTime(millis1) == getDayStartTime(millis2);
    }

    /** Whether millis falls in the given year and (Calendar) month. */
    public static boolean isSameMonth(long millis, int year, int month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        Calendar m = monthStart(year, month);
        return c.get(Calendar.YEAR) == m.get(Calendar.YEAR) && c.get(Calendar.MONTH) == m.get(Calendar.MONTH);
    }

    /**
     * Whether a selected month and a card start fall in the same month. Its one caller
     * (MonthCardActivity) keeps the selected time in seconds and passes the card start in
     * milliseconds.
     */
    public static boolean isSameMonth(long selectedSeconds, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedSeconds * 1000L);
        return isSameMonth(millis, c.get(Calendar.YEAR), c.get(Calendar.MONTH));
    }

    /** Whether the period [startMillis, endMillis] overlaps the given year and (Calendar) month. */
    public static boolean isInTime(long startMillis, long endMillis, int year, int month) {
        Calendar from = monthStart(year, month);
        Calendar to = monthStart(year, month);
        to.add(Calendar.MONTH, 1);
        return startMillis < to.getTimeInMillis() && endMillis >= from.getTimeInMillis();
    }

    private static Calendar monthStart(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c;
    }
}
