/*
 * Holds one time segment made of an amount plus integer start and end times; ModeResultBean keeps
 * a list of these. It is Parcelable and is written and read in the order amount, startTime,
 * endTime. writeToParcel and the Parcel constructor must keep that order matched.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ModeTimeBean implements Parcelable {

    private double amount;
    private int startTime;
    private int endTime;

    public ModeTimeBean() {
    }

    public double getAmount() {
        return amount;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.amount);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
    }

    /**
     * Reads a double then two ints, mirroring writeToParcel; changing one side alone makes every
     * later field wrong.
     */
    protected ModeTimeBean(Parcel in) {
        this.amount = in.readDouble();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createTypedArrayList in ModeResultBean calls this creator to rebuild each segment.
     */
    public static final Creator<ModeTimeBean> CREATOR = new Creator<ModeTimeBean>() {
        @Override
        public ModeTimeBean createFromParcel(Parcel source) {
            return new ModeTimeBean(source);
        }

        @Override
        public ModeTimeBean[] newArray(int size) {
            return new ModeTimeBean[size];
        }
    };
}
