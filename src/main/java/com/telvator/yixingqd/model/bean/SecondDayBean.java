/*
 * Holds start and end millisecond values as ints together with a ModeResultBean, and carries all
 * three through an Android Parcel.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SecondDayBean implements Parcelable {

    /**
     * Stored as int, so it holds at most Integer.MAX_VALUE milliseconds.
     */
    private int endMillisecond;//结束时间
    private ModeResultBean modeResult;
    private int startMillisecond;//开始时间


    public int getEndMillisecond() {
        return endMillisecond;
    }

    public ModeResultBean getModeResult() {
        return modeResult;
    }

    public int getStartMillisecond() {
        return startMillisecond;
    }

    public void setEndMillisecond(int endMillisecond) {
        this.endMillisecond = endMillisecond;
    }

    public void setModeResult(ModeResultBean modeResult) {
        this.modeResult = modeResult;
    }

    public void setStartMillisecond(int startMillisecond) {
        this.startMillisecond = startMillisecond;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.endMillisecond);
        // A null modeResult is written as a null marker and read back as null.
        dest.writeParcelable(this.modeResult, flags);
        dest.writeInt(this.startMillisecond);
    }

    public SecondDayBean() {
    }

    protected SecondDayBean(Parcel in) {
        this.endMillisecond = in.readInt();
        // Uses ModeResultBean's class loader to resolve the class name stored by writeParcelable.
        this.modeResult = in.readParcelable(ModeResultBean.class.getClassLoader());
        this.startMillisecond = in.readInt();
    }

    public static final Creator<SecondDayBean> CREATOR = new Creator<SecondDayBean>() {
        @Override
        public SecondDayBean createFromParcel(Parcel source) {
            return new SecondDayBean(source);
        }

        @Override
        public SecondDayBean[] newArray(int size) {
            return new SecondDayBean[size];
        }
    };
}
