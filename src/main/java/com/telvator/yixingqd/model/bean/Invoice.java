/*
 * Holds one invoice: an id, a total amount, a date, email, image and url strings, content, company
 * and taxpayer strings, order id and itinerary strings with their c_ variants, a uin, a remark and
 * four account strings. It implements Serializable so instances can go through Java serialization.
 * InvoiceHistoryBean carries a list of these objects.
 */
package com.telvator.yixingqd.model.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping members changes that value, and data serialized before the change then fails to read
 * back.
 */
public class Invoice implements Serializable {
    /**
     * parkName is public and also has accessors; writes through either path change the same field.
     */
    public String parkName;
    private int id;
    /**
     * total is a double, and no rounding is applied here.
     */
    private double total;
    private String date;
    private String email;
    private String imgurl;
    private String url;
    private String content;
    private String itinerary;
    private String company;
    /**
     * orderids and c_orderids are single strings. Nothing here splits them, so any list format
     * inside them is set by the code that builds them.
     */
    private String orderids;
    private String taxpayer;
    private String c_orderids;
    private String c_itinerary;
    private int uin;
    /**
     * remark and the four account fields start as empty strings, so a new Invoice returns "" for
     * them instead of null. The other string fields return null until set, and the setters do not
     * stop any field from being set to null later.
     */
    private String remark = "";
    private String accountName = "";
    private String accountNo = "";
    private String accountPhone = "";
    private String accountAddr = "";

    public String getAccountAddr() {
        return accountAddr;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public String getC_itinerary() {
        return c_itinerary;
    }

    public String getC_orderids() {
        return c_orderids;
    }

    public String getCompany() {
        return company;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getItinerary() {
        return itinerary;
    }

    public String getOrderids() {
        return orderids;
    }

    public String getParkName() {
        return parkName;
    }

    public String getRemark() {
        return remark;
    }

    public String getTaxpayer() {
        return taxpayer;
    }

    public double getTotal() {
        return total;
    }

    public int getUin() {
        return uin;
    }

    public String getUrl() {
        return url;
    }

    public void setAccountAddr(String accountAddr) {
        this.accountAddr = accountAddr;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setAccountPhone(String accountPhone) {
        this.accountPhone = accountPhone;
    }

    public void setC_itinerary(String c_itinerary) {
        this.c_itinerary = c_itinerary;
    }

    public void setC_orderids(String c_orderids) {
        this.c_orderids = c_orderids;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

    public void setOrderids(String orderids) {
        this.orderids = orderids;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setTaxpayer(String taxpayer) {
        this.taxpayer = taxpayer;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
