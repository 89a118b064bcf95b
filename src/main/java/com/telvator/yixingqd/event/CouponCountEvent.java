package com.telvator.yixingqd.event;

/**
 * Posted by the coupon list fragments with the counts for the three tabs, as the server sends
 * them (text). Empty strings when the list request failed.
 */
public class CouponCountEvent {

    private String usedCount;
    private String notUsedCount;
    private String overdueCount;

    public CouponCountEvent(String usedCount, String notUsedCount, String overdueCount) {
        this.usedCount = usedCount;
        this.notUsedCount = notUsedCount;
        this.overdueCount = overdueCount;
    }

    public String getUsedCount() {
        return usedCount;
    }

    public String getNotUsedCount() {
        return notUsedCount;
    }

    public String getOverdueCount() {
        return overdueCount;
    }
}
