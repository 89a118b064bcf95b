/*
 * Holds a parking fee rule set: a return code and message, a free time, two expense texts, a
 * current time and two lists of day rules. All members are plain getters and setters with no
 * checks or conversion.
 */
package com.telvator.yixingqd.model.bean;

import com.telvator.yixingqd.model.bean.parkRule.FirstdayBean;

import java.util.List;

public class ParkRulesBean {

    private String return_code;
    private String return_msg;
    private int freeTime;
    private String expenseStandard;
    private String expenseStandardSimple;
    /**
     * Stored as a long; no conversion or unit handling happens in this class.
     */
    private long currentTime;
    /**
     * FirstdayBean comes from the parkRule subpackage, while SecondDayBean is used without an
     * import, from this package.
     */
    private List<FirstdayBean> firstday;
    private List<SecondDayBean> secondDay;

    public String getReturn_code() {
        return return_code;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    public String getExpenseStandard() {
        return expenseStandard;
    }

    public void setExpenseStandard(String expenseStandard) {
        this.expenseStandard = expenseStandard;
    }

    public String getExpenseStandardSimple() {
        return expenseStandardSimple;
    }

    public void setExpenseStandardSimple(String expenseStandardSimple) {
        this.expenseStandardSimple = expenseStandardSimple;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * bean. It is null until set.
     */
    public List<FirstdayBean> getFirstday() {
        return firstday;
    }

    public void setFirstday(List<FirstdayBean> firstday) {
        this.firstday = firstday;
    }

    public List<SecondDayBean> getSecondDay() {
        return secondDay;
    }

    public void setSecondDay(List<SecondDayBean> secondDay) {
        this.secondDay = secondDay;
    }


}
