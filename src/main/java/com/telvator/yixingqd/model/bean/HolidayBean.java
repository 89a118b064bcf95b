/*
 * Holds a start and an end value in int fields plus a ModeResultBean, and implements Parcelable so
 * it can be carried inside an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: end, mode result, start.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HolidayBean implements Parcelable {
    private int endMillisecond;
    private ModeResultBean modeResult;
    private int startMillisecond;

    public HolidayBean() {
    }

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
        // writeParcelable records the nested object together with its class so that readParcelable
        // can rebuild it. A null modeResult is written as null and read back as null.
        dest.writeParcelable(this.modeResult, flags);
        dest.writeInt(this.startMillisecond);
    }

    protected HolidayBean(Parcel in) {
        this.endMillisecond = in.readInt();
        // The reads must mirror writeToParcel exactly. Swapping any two reads would assign the
        // wrong values without raising an error.
        this.modeResult = in.readParcelable(ModeResultBean.class.getClassLoader());
        this.startMillisecond = in.readInt();
    }

    public static final Parcelable.Creator<HolidayBean> CREATOR = new Parcelable.Creator<HolidayBean>() {
        @Override
        public HolidayBean createFromParcel(Parcel source) {
            return new HolidayBean(source);
        }

        @Override
        public HolidayBean[] newArray(int size) {
            return new HolidayBean[size];
        }
    };
}
