/*
 * Pairs a start and an end point, each a Baidu map LatLng with a name, plus a district string.
 * They can be set together or one end at a time, and the bean can pass through an Android Parcel.
 * The parcel carries only the two positions and the two names; district is not written, so a copy
 * rebuilt from a parcel has district null.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * 描述: 开始和结束的位置
 */

public class StartAndEndBean implements Parcelable {

    public LatLng startLatLng;//开始的位置
    public LatLng endLatLng;//结束的位置
    public String startName;
    public String endName,district;//所在的区

    public void builderStartInfo(LatLng startLatLng, String startName) {
        this.startLatLng = startLatLng;
        this.startName = startName;
    }

    /**
     * Takes the name before the position, the reverse of builderStartInfo's argument order.
     */
    public void builderEndInfo(String endName, LatLng endLatLng) {
        this.endName = endName;
        this.endLatLng = endLatLng;
    }

    /**
     * Sets all four parcelled fields at once and leaves district unchanged.
     */
    public void builderInfo(String endName, LatLng endLatLng, LatLng startLatLng, String startName) {
        this.endName = endName;
        this.endLatLng = endLatLng;
        this.startLatLng = startLatLng;
        this.startName = startName;
    }

    public StartAndEndBean(LatLng startLatLng, LatLng endLatLng, String startName, String endName) {
        this.startLatLng = startLatLng;
        this.endLatLng = endLatLng;
        this.startName = startName;
        this.endName = endName;
    }

    public StartAndEndBean() {
    }

    @Override
    public String toString() {
        return "StartAndEndBean{" +
                "startLatLng=" + startLatLng +
                ", endLatLng=" + endLatLng +
                ", startName='" + startName + '\'' +
                ", endName='" + endName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.startLatLng, flags);
        dest.writeParcelable(this.endLatLng, flags);
        dest.writeString(this.startName);
        dest.writeString(this.endName);
    }

    /**
     * Each readParcelable call uses LatLng's class loader to resolve the class name stored with
     * the position. A position written as null comes back null.
     */
    public StartAndEndBean(Parcel in) {
        this.startLatLng = in.readParcelable(LatLng.class.getClassLoader());
        this.endLatLng = in.readParcelable(LatLng.class.getClassLoader());
        this.startName = in.readString();
        this.endName = in.readString();
    }

    public static final Parcelable.Creator<StartAndEndBean> CREATOR = new Parcelable.Creator<StartAndEndBean>() {
        @Override
        public StartAndEndBean createFromParcel(Parcel source) {
            return new StartAndEndBean(source);
        }

        @Override
        public StartAndEndBean[] newArray(int size) {
            return new StartAndEndBean[size];
        }
    };
}
