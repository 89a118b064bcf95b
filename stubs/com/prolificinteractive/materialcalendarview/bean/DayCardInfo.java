// Stand-in for bean.DayCardInfo of the app's modified material-calendarview (the served 1.4.3 has
// no such class): one day of the day-card reply (getRemainingParkingCardNew), filled by Gson.
// card_starttime is the day's start in milliseconds; count -1 marks a day this plate already bought.
package com.prolificinteractive.materialcalendarview.bean;

public class DayCardInfo {
    private long card_starttime;
    private int remaining_number;
    private int count;

    public long getCard_starttime() {
        return card_starttime;
    }

    public int getRemaining_number() {
        return remaining_number;
    }

    public int getCount() {
        return count;
    }
}
