/*
 * Plain reply holder: a numeric ret, msg text and a ParkingPlace payload.
 */
package com.telvator.yixingqd.model.bean;

public class ShareOrderDetail {
    public int ret;
    public String msg;
    public ParkingPlace data;
}
