/*
 * Holds one vehicle plate entry with plain getters and setters and no conversion or checks. It
 * implements Parcelable so an entry can be passed between Android components. writeToParcel writes
 * the nine fields in declaration order, and the Parcel constructor reads them back in the same
 * order. That shared order is the only coupling between its members.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PlateInfo implements Parcelable {

    private int id;
    private String car_number;
    private String berthnumber;
    private String orderid;
    private int park_time;
    private int state;
    private int is_auth;
    private int platetype;
    /**
     * Stored as text, unlike the int flags above.
     */
    private String is_default;

    public String getBerthnumber() {
        return berthnumber;
    }

    public String getCar_number() {
        return car_number;
    }

    public int getId() {
        return id;
    }

    public int getIs_auth() {
        return is_auth;
    }

    public String getIs_default() {
        return is_default;
    }

    public String getOrderid() {
        return orderid;
    }

    public int getPark_time() {
        return park_time;
    }

    public int getPlatetype() {
        return platetype;
    }

    public int getState() {
        return state;
    }

    public void setBerthnumber(String berthnumber) {
        this.berthnumber = berthnumber;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_auth(int is_auth) {
        this.is_auth = is_auth;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPark_time(int park_time) {
        this.park_time = park_time;
    }

    public void setPlatetype(int platetype) {
        this.platetype = platetype;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Prints all nine fields, so it can be used to compare entries by eye.
     */
    @Override
    public String toString() {
        return "PlateInfo{" +
                "id=" + id +
                ", car_number='" + car_number + '\'' +
                ", berthnumber='" + berthnumber + '\'' +
                ", orderid='" + orderid + '\'' +
                ", park_time=" + park_time +
                ", state=" + state +
                ", is_auth=" + is_auth +
                ", platetype=" + platetype +
                ", is_default='" + is_default + '\'' +
                '}';
    }

    /**
     * Android looks up this static field to rebuild a PlateInfo from a Parcel. createFromParcel
     * passes the Parcel to the protected constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<PlateInfo> CREATOR = new Parcelable.Creator<PlateInfo>() {
        @Override
        public PlateInfo createFromParcel(Parcel in) {
            return new PlateInfo(in);
        }

        @Override
        public PlateInfo[] newArray(int size) {
            return new PlateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.car_number);
        dest.writeString(this.berthnumber);
        dest.writeString(this.orderid);
        dest.writeInt(this.park_time);
        dest.writeInt(this.state);
        dest.writeInt(this.is_auth);
        dest.writeInt(this.platetype);
        dest.writeString(this.is_default);
    }

    /**
     * Declared explicitly because the Parcel constructor below would otherwise leave the class
     * with no no-argument constructor.
     */
    public PlateInfo() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them: readInt where an int was
     * written and readString where a string was written.
     */
    protected PlateInfo(Parcel in) {
        this.id = in.readInt();
        this.car_number = in.readString();
        this.berthnumber = in.readString();
        this.orderid = in.readString();
        this.park_time = in.readInt();
        this.state = in.readInt();
        this.is_auth = in.readInt();
        this.platetype = in.readInt();
        this.is_default = in.readString();
    }
}
