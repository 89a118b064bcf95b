/*
 * Wraps one charging order with an int result code and a message.
 */
package com.telvator.yixingqd.model.bean;

public class ChargeOrderDetail {
    public int ret;
    public ChargeOrder data;
    public String msg;
}
