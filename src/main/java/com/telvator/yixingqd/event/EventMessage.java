/*
 * Carries an event kind plus an optional text and three integer arguments in public mutable
 * fields. Their meaning for each kind is left to the sender and receiver.
 */
package com.telvator.yixingqd.event;

public class EventMessage {

    public EventType type;
    public String message;
    public int arg1, arg2, arg3;

    public enum EventType {
        ORDER_REFRESH,
        ARREARAGE_REFRESH,
        INVOICE_REFRESH,
        INVOICE_SELECT_REFRESH,
        USER_REFRESH,
        ACCOUNT_REFRESH,
        ORDER_TEST,
        ORDER_PARK_COUNT,
        MALL_REFRESH,
        SET_ALIAS,
        NETWORK_CHANGE,
        CLICK_VERSION,
        CHARGE_COUNT_REFRESH,
        MESSAGE_READ,
    }

}
