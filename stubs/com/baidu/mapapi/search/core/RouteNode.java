// Stand-in for the Baidu map SDK's RouteNode (not served by any registry): a named point of a route
// (a stop where a ride starts or ends).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class RouteNode implements Serializable {
    private final String uid;
    private final String title;
    private final LatLng location;

    public RouteNode(String uid, String title, LatLng location) {
        this.uid = uid;
        this.title = title;
        this.location = location;
    }

    public String getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getLocation() {
        return location;
    }
}
