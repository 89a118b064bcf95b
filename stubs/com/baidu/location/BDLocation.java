// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix
// with its address, as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    float radius;
    int locType = TypeNetWorkLocation;
    String addrStr;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getCity() {
        return city;
    }
}
