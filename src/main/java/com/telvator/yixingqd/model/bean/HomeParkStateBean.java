/*
 * Holds a list of PlateInfo, a data string and an int uin with plain accessors. The list is stored
 * and returned as the same reference, and both the list and data stay null until they are set.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class HomeParkStateBean {

    private List<PlateInfo> carInfo;
    private String data;
    private int uin;

    public List<PlateInfo> getCarInfo() {
        return carInfo;
    }

    public String getData() {
        return data;
    }

    public int getUin() {
        return uin;
    }

    public void setCarInfo(List<PlateInfo> carInfo) {
        this.carInfo = carInfo;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }
}
