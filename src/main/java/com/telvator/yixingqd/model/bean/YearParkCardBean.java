/*
 * Holds a card-list response: string ret and msg, a long currentTime, int totalNubmer, cardType
 * and parkId, and a list of YearCardInfo entries in data. Unlike TripBean, ret is a string here.
 * The class only stores and returns values, plus a toString for printing the whole response.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class YearParkCardBean {

    private String ret;
    private String msg;
    private long currentTime;
    /**
     * The field name is spelled totalNubmer, and its getter and setter follow that spelling, so
     * any name-based mapping has to use the same spelling.
     */
    private int totalNubmer;
    private int cardType;
    private int parkId;
    private List<YearCardInfo> data;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public int getTotalNubmer() {
        return totalNubmer;
    }

    public void setTotalNubmer(int totalNubmer) {
        this.totalNubmer = totalNubmer;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getParkId() {
        return parkId;
    }

    public void setParkId(int parkId) {
        this.parkId = parkId;
    }

    public List<YearCardInfo> getData() {
        return data;
    }

    public void setData(List<YearCardInfo> data) {
        this.data = data;
    }

    /**
     * Strings are wrapped in single quotes and data is printed through the list's own toString,
     * which calls YearCardInfo.toString for each element; an empty list prints as data=[] and a
     * null one as data=null.
     */
    @Override
    public String toString() {
        return "YearParkCardBean{" +
                "ret='" + ret + '\'' +
                ", msg='" + msg + '\'' +
                ", currentTime=" + currentTime +
                ", totalNubmer=" + totalNubmer +
                ", cardType=" + cardType +
                ", parkId=" + parkId +
                ", data=" + data +
                '}';
    }
}
