package com.telvator.yixingqd.model.bean;

import java.util.List;

/**
 * Reply of getpark.do?action=getpnrpark: the parks around a point. An empty or missing data list
 * means no park was found within distances (metres, as text).
 */
public class AroundShareParksBean {

    private String suggid;
    private String distances;
    private List<ParkInfoBean> data;

    public String getSuggid() {
        return suggid;
    }

    public String getDistances() {
        return distances;
    }

    public List<ParkInfoBean> getData() {
        return data;
    }
}
