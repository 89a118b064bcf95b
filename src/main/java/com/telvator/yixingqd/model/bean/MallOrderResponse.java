package com.telvator.yixingqd.model.bean;

import java.util.List;

/**
 * Reply of discountMallAction.do?action=getMallOrder: one page of my mall orders.
 */
public class MallOrderResponse {

    private List<MallOrderBean> data;

    public List<MallOrderBean> getData() {
        return data;
    }

    /**
     * One order. createTime is in Unix seconds; amount is the price before the discount (0 when
     * there was none) and realAmount the price paid, both in yuan. payType picks the pay label.
     */
    public static class MallOrderBean {
        private String name;
        private String image;
        private long createTime;
        private double amount;
        private double realAmount;
        private int payType;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public long getCreateTime() {
            return createTime;
        }

        public double getAmount() {
            return amount;
        }

        public double getRealAmount() {
            return realAmount;
        }

        public int getPayType() {
            return payType;
        }
    }
}
