/*
 * Holds a card-list response: ret and msg strings, a card type, park id, current time as a long,
 * the totalNubmer count, and a list of MonthCardInfo entries. It has only getters and setters.
 * Unlike the Parcelable beans beside it, it cannot be written to a Parcel as is.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class MonthParkCardBean {

    private int cardType;
    private long currentTime;
    private String msg;
    private int parkId;
    private String ret;
    private int totalNubmer;
    /**
     * Can be null if never set; getData returns this same list object rather than a copy.
     */
    private List<MonthCardInfo> data;

    public int getCardType() {
        return cardType;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<MonthCardInfo> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getParkId() {
        return parkId;
    }

    public String getRet() {
        return ret;
    }

    public int getTotalNubmer() {
        return totalNubmer;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setData(List<MonthCardInfo> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setParkId(int parkId) {
        this.parkId = parkId;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public void setTotalNubmer(int totalNubmer) {
        this.totalNubmer = totalNubmer;
    }

}
