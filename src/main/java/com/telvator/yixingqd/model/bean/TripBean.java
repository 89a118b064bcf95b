/*
 * Holds a response made of msg, an int ret and a list of Trip records, each a set of public string
 * and int fields read directly with no methods.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class TripBean {

    public String msg;
    public int ret;
    public ArrayList<Trip> data;

    public class Trip {

        public String endTime;
        public String total;
        public String orderId;
        public String plotNo;
        public String plateNum;
        public int payType;
        public String parkName;
        public int state;
        public String type;
        public String orderType;
        public String createTime;


    }
}
