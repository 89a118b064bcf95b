package com.telvator.yixingqd.pay.type;

/**
 * What a payment is for. value is the "paysource" number sent to parkcardorder.do.
 */
public enum BusinessType {
    /** Account top-up. */
    Balance(0),
    /** Share or monthly park card purchase. */
    SharePark(1),
    /** Parking space reservation. */
    Order(2),
    /** Unpaid park orders (arrears). */
    PayBack(3),
    /** Berth time bought on street parking. */
    PARKPAY(4),
    /** Unpaid share park order. */
    UNPAID(5),
    /** Charging order. */
    CHARGE(6),
    /** Bill paid at a mall merchant. */
    CHECK(7);

    public final int value;

    BusinessType(int value) {
        this.value = value;
    }
}
