// Stand-in for the Baidu map SDK's VehicleInfo (not served by any registry): the bus line a transit
// step rides.
package com.baidu.mapapi.search.core;

import java.io.Serializable;

public class VehicleInfo implements Serializable {
    private final String uid;
    private final String title;
    private final int passStationNum;

    public VehicleInfo(String uid, String title, int passStationNum) {
        this.uid = uid;
        this.title = title;
        this.passStationNum = passStationNum;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public int getPassStationNum() {
        return passStationNum;
    }
}
