/*
 * Holds a generic result: an int result code, an error message, a list of PlateInfo, a ticket
 * count and another count, a balance and a long uid. All of them are exposed through plain getters
 * and setters with no validation.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class CommonBean {
    private int result;
    /**
     * getCarInfo returns the same list object that setCarInfo stored, so a change made through
     * either reference shows through the other. The list is null until it is set.
     */
    private ArrayList<PlateInfo> carInfo;
    private String errmsg;
    private int ticketCount;
    private int count;
    private double balance;
    private long uid;

    public double getBalance() {
        return balance;
    }

    public ArrayList<PlateInfo> getCarInfo() {
        return carInfo;
    }

    public int getCount() {
        return count;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getResult() {
        return result;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public long getUid() {
        return uid;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCarInfo(ArrayList<PlateInfo> carInfo) {
        this.carInfo = carInfo;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTicketCount(int ticketCount) {
        this.ticketCount = ticketCount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
