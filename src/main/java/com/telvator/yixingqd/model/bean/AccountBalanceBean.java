package com.telvator.yixingqd.model.bean;

/**
 * Reply of carowner.do?action=getMyInfo: balance, coupon count, bill record count and unread
 * message count. It has no success flag.
 */
public class AccountBalanceBean {

    private double balance;
    private int tickets;
    private int consumeerDetailCounts;
    private int unreadMsg;

    public double getBalance() {
        return balance;
    }

    public int getTickets() {
        return tickets;
    }

    public int getConsumeerDetailCounts() {
        return consumeerDetailCounts;
    }

    public int getUnreadMsg() {
        return unreadMsg;
    }
}
