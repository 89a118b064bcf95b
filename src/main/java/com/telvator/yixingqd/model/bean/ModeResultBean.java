/*
 * Holds a mode result: a unit rate, a unit time, a type code, an optional maximum amount kept as a
 * string, and a list of ModeTimeBean segments. It is Parcelable. writeToParcel and the Parcel
 * constructor handle fields in the same order. The segment list is written with writeTypedList and
 * rebuilt through ModeTimeBean.CREATOR.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class ModeResultBean implements Parcelable {

    private double unitRate;
    /**
     * Stored as text, so an unset value can be told apart from a number; getMaxAmount converts it.
     */
    private String maxAmount;
    private int type;
    private int unitTime;
    private List<ModeTimeBean> modeTime;

    public ModeResultBean() {
    }

    /**
     * Returns -1 when no maximum amount is set.
     */
    public double getMaxAmount() {
        // For "12.5" this returns 12.5, and for null or "" it returns -1. A non-numeric string
        // makes parseDouble throw NumberFormatException.
        if (!TextUtils.isEmpty(maxAmount)) {
            return Double.parseDouble(maxAmount);
        }
        return -1;
    }

    public List<ModeTimeBean> getModeTime() {
        return modeTime;
    }

    public int getType() {
        return type;
    }

    public double getUnitRate() {
        return unitRate;
    }

    public int getUnitTime() {
        return unitTime;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setModeTime(List<ModeTimeBean> modeTime) {
        this.modeTime = modeTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Takes an int that is widened on assignment, so 3 is stored as 3.0.
     */
    public void setUnitRate(int unitRate) {
        this.unitRate = unitRate;
    }

    public void setUnitTime(int unitTime) {
        this.unitTime = unitTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.unitRate);
        dest.writeString(this.maxAmount);
        dest.writeInt(this.type);
        dest.writeInt(this.unitTime);
        // writeTypedList stores no class names per element, so the reader has to name the element
        // creator.
        dest.writeTypedList(this.modeTime);
    }

    protected ModeResultBean(Parcel in) {
        this.unitRate = in.readDouble();
        this.maxAmount = in.readString();
        this.type = in.readInt();
        this.unitTime = in.readInt();
        // Rebuilds the segment list with ModeTimeBean.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.modeTime = in.createTypedArrayList(ModeTimeBean.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModeResultBean> CREATOR = new Creator<ModeResultBean>() {
        @Override
        public ModeResultBean createFromParcel(Parcel source) {
            return new ModeResultBean(source);
        }

        @Override
        public ModeResultBean[] newArray(int size) {
            return new ModeResultBean[size];
        }
    };
}
