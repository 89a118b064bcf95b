/*
 * Wraps a single order detail in a ret and msg envelope, with the order fields held as public
 * members of the nested ParkDetail.
 */
package com.telvator.yixingqd.model.bean;

public class ParkOrderDetail {
    public int ret;
    public String msg;
    public ParkDetail data;

    /**
     * A non-static inner class, so creating one directly needs an enclosing ParkOrderDetail
     * instance.
     */
    public class ParkDetail {
        public String arriveTime;
        public String coupon_amount;
        public int findCar;
        public String limitTime;
        public String money;
        public String orderId;
        public String parkId;
        public String parkName;
        public String plateNum;
        public String query_amount;
        public String state;
        public String status;
        public String total;
        public String payType;

        public String prepay;
        public int is_noinpay;
        public int is_prepay;

        public int flag;
        public String pre_pay_type;

        public String berth_time;
        public String createTime;
        public String plotNo;
        public String endTime;

        public int type;
        public int source;
        public int ie_invoice;
    }
}
