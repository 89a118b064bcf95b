// Stand-in for the Baidu map SDK's PoiInfo (not served by any registry): one place found by a
// search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class PoiInfo implements Serializable {
    public String uid;
    public String name;
    public String address;
    public String city;
    public LatLng location;
}
