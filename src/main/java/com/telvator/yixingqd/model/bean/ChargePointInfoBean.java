/*
 * Bundles a list of ChargePointInfo stations with the strings suggid, equipId, stationId, orderId
 * and staName, and also holds a distances string. The bundle is Parcelable. writeToParcel writes
 * the five listed strings and then the station list, and the protected constructor reads them back
 * in that order. The list is rebuilt through ChargePointInfo.CREATOR, which in turn rebuilds each
 * station's piles.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChargePointInfoBean implements Parcelable {
    private String suggid;
    private String equipId;
    private String stationId;
    private String orderId;
    private String staName;
    private List<ChargePointInfo> data;

    // region Setter
    public void setSuggid(String suggid) {
        this.suggid = suggid;
    }

    /**
     * Stores the caller's list reference as is, not a copy.
     */
    public void setData(List<ChargePointInfo> data) {
        this.data = data;
    }

    public void setEquipId(String equipId) {
        this.equipId = equipId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStaName(String staName) {
        this.staName = staName;
    }

    public void setDistances(String distances) {
        this.distances = distances;
    }
    // endregion

    // region Getter
    public String getSuggid() {
        return suggid;
    }

    /**
     * May return null when no list was set or a null list was parcelled.
     */
    public List<ChargePointInfo> getData() {
        return data;
    }

    public String getEquipId() {
        return equipId;
    }

    public String getStationId() {
        return stationId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStaName() {
        return staName;
    }

    public String getDistances() {
        return distances;
    }
    // endregion

    private String distances;//距离


    /**
     * Leaves every field null until the setters fill it.
     */
    public ChargePointInfoBean() {

    }

    public static final Creator<ChargePointInfoBean> CREATOR = new Creator<ChargePointInfoBean>() {
        @Override
        public ChargePointInfoBean createFromParcel(Parcel in) {
            return new ChargePointInfoBean(in);
        }

        @Override
        public ChargePointInfoBean[] newArray(int size) {
            return new ChargePointInfoBean[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * The string order written here must match the five readString calls in the Parcel
     * constructor, followed by the typed list.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.suggid);
        dest.writeString(this.equipId);
        dest.writeString(this.stationId);
        dest.writeString(this.orderId);
        dest.writeString(this.staName);
        dest.writeTypedList(this.data);
    }

    protected ChargePointInfoBean(Parcel in) {
        this.suggid = in.readString();
        this.equipId = in.readString();
        this.stationId = in.readString();
        this.orderId = in.readString();
        this.staName = in.readString();
        // createTypedArrayList returns null when a null list was written, so data can still be
        // null after unparcelling.
        this.data = in.createTypedArrayList(ChargePointInfo.CREATOR);
    }
}
