/*
 * Holds one card's start and end times as longs and two int counters, remaining_number and count,
 * with getters, setters and a toString that prints all four.
 */
package com.telvator.yixingqd.model.bean;

public class YearCardInfo {

    private long card_starttime;
    private long card_endtime;
    private int remaining_number;
    private int count;

    public long getCard_starttime() {
        return card_starttime;
    }

    public void setCard_starttime(long card_starttime) {
        this.card_starttime = card_starttime;
    }

    public long getCard_endtime() {
        return card_endtime;
    }

    public void setCard_endtime(long card_endtime) {
        this.card_endtime = card_endtime;
    }

    public int getRemaining_number() {
        return remaining_number;
    }

    public void setRemaining_number(int remaining_number) {
        this.remaining_number = remaining_number;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * YearParkCardBean.toString prints its data list, and the list's own toString calls this
     * method for each element, so changes here show up in that output too.
     */
    @Override
    public String toString() {
        return "YearCardInfo{" +
                "card_starttime=" + card_starttime +
                ", card_endtime=" + card_endtime +
                ", remaining_number=" + remaining_number +
                ", count=" + count +
                '}';
    }
}
