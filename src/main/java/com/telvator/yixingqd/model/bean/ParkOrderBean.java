/*
 * Holds one parking order as public string fields plus an int type; being Serializable, a whole
 * order can be passed as one object.
 */
package com.telvator.yixingqd.model.bean;

import java.io.Serializable;

public class ParkOrderBean implements Serializable {
    public String arriveTime;
    public String coupon_amount;
    public String createTime;
    public String date;
    public String endTime;
    public String limitTime;
    public String money;
    public String orderId;
    public String parkName;
    public String plateNum;
    public String plotNo;
    public String state;
    public String status;
    public String total;
    public int type;

    /**
     * Starts as false for each new order and sits alongside the order data.
     */
    public boolean isSelect = false;
}
