/*
 * Public-field holder for an int ret, a msg string and a list of per-order InvoiceHistory entries.
 * Each entry has an order id, a plate number, a state, a park name, two date strings and an int
 * total.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class InvoiceHistoryResponse {
    public String msg;
    public int ret;
    public ArrayList<InvoiceHistory> data;
    
    public static class InvoiceHistory {
        public String orderId;
        public String plateNum;
        public int state; //开票状态
        public String parkName; //停车场名称
        public String date;
        public String endTime;
        public int total;
    }
}
