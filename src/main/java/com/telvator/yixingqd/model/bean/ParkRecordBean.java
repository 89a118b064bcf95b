/*
 * Wraps a list of short order records in a ret and msg envelope. Each record holds text fields and
 * a selection flag.
 */
package com.telvator.yixingqd.model.bean;

import java.util.ArrayList;

public class ParkRecordBean {
     public int ret;
     public String msg;
     public ArrayList<Order> data;

     public class Order{
         public String id;
         public String parkName;
         public String plateNum;
         public String endTime;
         public String total;
         public String type;

         public String coupon_amount; // 优惠券金额
         /**
          * Defaults to false and is kept separate from the record's text fields.
          */
         public boolean isSelect;
     }
}
