package com.telvator.yixingqd.model.bean;

import java.io.Serializable;

/**
 * One unpaid park order from parkpayment.do?action=supplement. Times are Unix seconds and amounts
 * yuan, all as text. Serializable because the selected list is passed to the payment screen.
 */
public class ArrearageBean implements Serializable {
    public String orderId;
    public String parkName;
    public String plateNum;
    public String createTime;
    public String endTime;
    public String total;
    public String prePay;
    public String coupon_amount; // 优惠券金额
    public String state;

    /**
     * Selection mark of the list, not one of the order fields.
     */
    public boolean isSelect;
}
