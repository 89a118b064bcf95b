/*
 * Plain data holder for one card entry: start and end times as long values, a count, and a
 * remaining number. It has only getters and setters, with no logic, and MonthParkCardBean keeps a
 * list of these.
 */
package com.telvator.yixingqd.model.bean;

public class MonthCardInfo {

    private long card_endtime;
    private long card_starttime;
    private int count;
    private int remaining_number;

    public long getCard_endtime() {
        return card_endtime;
    }

    public long getCard_starttime() {
        return card_starttime;
    }

    public int getCount() {
        return count;
    }

    public int getRemaining_number() {
        return remaining_number;
    }

    public void setCard_endtime(long card_endtime) {
        this.card_endtime = card_endtime;
    }

    public void setCard_starttime(long card_starttime) {
        this.card_starttime = card_starttime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRemaining_number(int remaining_number) {
        this.remaining_number = remaining_number;
    }
}
