/*
 * Holds process-wide map state shared between screens: city, address, location, park and charge
 * point lists, and their nearby subsets. A lazily created singleton, guarded by double-checked
 * locking on a volatile field, provides the single instance. The list setters copy their input
 * into lists owned by the cache and ignore null, so only clear() sets those lists back to null.
 * The getters return the owned lists directly, and nothing here synchronizes access to them.
 */
package com.telvator.yixingqd.cache;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ParkInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ParkCache {

    private String cityName;
    private String address;
    private LatLng location;
    private List<ParkInfoBean> parkInfos;
    private List<ParkInfoBean> nearbyParks;
    private List<ChargePointInfo> chargePoints;
    private List<ChargePointInfo> nearbyChargePoints;
    private String cityId;
    private String peakPeriod;
    private String periodText;

    /**
     * The field is volatile, so a thread that sees it as non-null also sees a fully constructed
     * instance. It has package visibility, not private.
     */
    static volatile ParkCache instance;
    private final static Object lock = new Object();

    public static ParkCache getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ParkCache();
                }
            }
        }
        return instance;
    }

    public void validateCityName(String cityName) {
        if (TextUtils.isEmpty(cityName)) return;
    }


    public String getAddress() {
        // A null or empty address reads as "", so callers can display it without a null check.
        return TextUtils.isEmpty(address) ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityId() {
        return cityId;
    }

    /**
     * Copying means later changes to the caller's list do not reach the cache. An empty list
     * empties the cached one, while null leaves it as it was.
     */
    public void setParkInfos(List<ParkInfoBean> parkInfos) {
        if (parkInfos == null) return;
        if (this.parkInfos == null)
            this.parkInfos = new ArrayList<>();
        this.parkInfos.clear();
        this.parkInfos.addAll(parkInfos);
    }

    public void setNearbyParks(List<ParkInfoBean> nearbyParks) {
        if (nearbyParks == null) return;
        if (this.nearbyParks == null)
            this.nearbyParks = new ArrayList<>();
        this.nearbyParks.clear();
        this.nearbyParks.addAll(nearbyParks);
    }

    /**
     * The nearby parks as a JSON array of ParkInfoBean; null or empty text keeps the current list.
     */
    public void setNearbyParks(String nearbyParksJson) {
        // Malformed JSON makes Gson throw JsonSyntaxException out of this method, and the cached
        // list is left untouched.
        setNearbyParks((List<ParkInfoBean>) new Gson().fromJson(nearbyParksJson, new TypeToken<List<ParkInfoBean>>() {}.getType()));
    }

    public void setPeakPeriod(String peakPeriod) {
        this.peakPeriod = peakPeriod;
    }

    public void setPeriodText(String periodText) {
        this.periodText = periodText;
    }

    public void setChargePoints(List<ChargePointInfo> chargePoints) {
        if (chargePoints == null) return;
        if (this.chargePoints == null)
            this.chargePoints = new ArrayList<>();
        this.chargePoints.clear();
        this.chargePoints.addAll(chargePoints);
    }

    public void setNearbyChargePoints(List<ChargePointInfo> nearbyChargePoints) {
        if (nearbyChargePoints == null) return;
        if (this.nearbyChargePoints == null)
            this.nearbyChargePoints = new ArrayList<>();
        this.nearbyChargePoints.clear();
        this.nearbyChargePoints.addAll(nearbyChargePoints);
    }

    /**
     * Returns the cache's own list, which is null before the first non-null set and after clear.
     * Changing the returned list changes the cached data.
     */
    public List<ParkInfoBean> getParkInfos() {
        return parkInfos;
    }

    public List<ParkInfoBean> getNearbyParks() {
        return nearbyParks;
    }

    public List<ChargePointInfo> getNearbyChargePoints() {
        return nearbyChargePoints;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * Only the four lists are dropped. City, address, location and the period strings keep their
     * values.
     */
    public void clear() {
        parkInfos = null;
        nearbyParks = null;
        chargePoints = null;
        nearbyChargePoints = null;
    }
}
