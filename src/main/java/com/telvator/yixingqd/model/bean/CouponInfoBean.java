/*
 * Groups a list of TicketsBean entries with three counts for not-used, overdue and used items.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class CouponInfoBean {
    /**
     * The counts are strings, so numeric use needs parsing by the caller. Nothing ties them to the
     * size of tickets.
     */
    private String notUsedCount;
    private String overdueCount;
    private List<TicketsBean> tickets;
    private String usedCount;

    public String getNotUsedCount() {
        return notUsedCount;
    }

    public String getOverdueCount() {
        return overdueCount;
    }

    public List<TicketsBean> getTickets() {
        return tickets;
    }

    public String getUsedCount() {
        return usedCount;
    }

    public void setNotUsedCount(String notUsedCount) {
        this.notUsedCount = notUsedCount;
    }

    public void setOverdueCount(String overdueCount) {
        this.overdueCount = overdueCount;
    }

    public void setTickets(List<TicketsBean> tickets) {
        this.tickets = tickets;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }
}
