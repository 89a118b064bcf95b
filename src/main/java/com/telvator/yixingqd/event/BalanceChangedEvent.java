package com.telvator.yixingqd.event;

/**
 * Posted after a payment or a balance query: the new balance, coupon count and bill record count.
 */
public class BalanceChangedEvent {

    private double balance;
    private int ticketCount;
    private int count;

    public BalanceChangedEvent(double balance, int ticketCount, int count) {
        this.balance = balance;
        this.ticketCount = ticketCount;
        this.count = count;
    }

    public double getBalance() {
        return balance;
    }

    public int getTicketCount() {
        return ticketCount;
    }

    public int getCount() {
        return count;
    }
}
