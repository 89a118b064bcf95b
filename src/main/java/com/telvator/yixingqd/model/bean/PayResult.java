/*
 * Adds balance, tickets and a detail count to the fields inherited from PayOrderBean, with plain
 * getters and setters.
 */
package com.telvator.yixingqd.model.bean;

public class PayResult extends PayOrderBean {

    private double balance;
    private int tickets;
    private int consumeerDetailCounts;

    public double getBalance() {
        return balance;
    }

    public int getConsumeerDetailCounts() {
        return consumeerDetailCounts;
    }

    public int getTickets() {
        return tickets;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setConsumeerDetailCounts(int consumeerDetailCounts) {
        this.consumeerDetailCounts = consumeerDetailCounts;
    }

    public void setTickets(int tickets) {
        this.tickets = tickets;
    }

    /**
     * Prints only the three fields declared here and does not call the superclass toString.
     */
    @Override
    public String toString() {
        return "PayResult{" +
                "balance=" + balance +
                ", tickets=" + tickets +
                ", consumeerDetailCounts=" + consumeerDetailCounts +
                '}';
    }
}
