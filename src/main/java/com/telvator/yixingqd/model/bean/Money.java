/*
 * Plain data holder for a money value, a coupon id and coupon amount, and the return_code and
 * return_msg strings that come with them. It has only getters and setters, with no logic or
 * checks, and it does not implement Parcelable.
 */
package com.telvator.yixingqd.model.bean;

public class Money {

    private double coupon_amount;
    private int coupon_id;
    private double money;
    private String return_code;
    private String return_msg;


    public double getCoupon_amount() {
        return coupon_amount;
    }

    public int getCoupon_id() {
        return coupon_id;
    }

    public double getMoney() {
        return money;
    }

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setCoupon_amount(double coupon_amount) {
        this.coupon_amount = coupon_amount;
    }

    public void setCoupon_id(int coupon_id) {
        this.coupon_id = coupon_id;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }
}
