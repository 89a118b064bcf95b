/*
 * Holds day-card data: a ret/msg pair, a long currentTime, a total, a card type, a park id and a
 * list of DayCardInfo from the material calendar view package. toString builds a one-line dump of
 * all seven fields.
 */
package com.telvator.yixingqd.model.bean;

import com.prolificinteractive.materialcalendarview.bean.DayCardInfo;

import java.util.List;

public class DayParkCardBean {
    private String ret;
    private String msg;
    private long currentTime;
    private int totalNubmer;
    private int cardType;
    private int parkId;
    /**
     * Null until setData is called; toString then prints data=null.
     */
    private List<DayCardInfo> data;

    public int getCardType() {
        return cardType;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<DayCardInfo> getData() {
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

    public void setData(List<DayCardInfo> data) {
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


    @Override
    public String toString() {
        // The data list is rendered through its own toString, so how each DayCardInfo appears
        // depends on that class. String fields print inside single quotes and show as 'null' when
        // unset.
        return "DayParkCardBean{" +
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
