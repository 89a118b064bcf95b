/*
 * Holds a time window as two int millisecond values, startMillisecond and endMillisecond, together
 * with a nested ModeResultBean, and passes all three through Parcel. writeToParcel writes end,
 * then the nested bean, then start, and the Parcel constructor reads them back in that same order.
 * CREATOR is how Android rebuilds it.
 */
package com.telvator.yixingqd.model.bean.parkRule;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvator.yixingqd.model.bean.ModeResultBean;

public class FirstdayBean implements Parcelable {

    private int endMillisecond;
    private ModeResultBean modeResult;
    private int startMillisecond;

    public int getEndMillisecond() {
        return endMillisecond;
    }

    public void setEndMillisecond(int endMillisecond) {
        this.endMillisecond = endMillisecond;
    }

    public ModeResultBean getModeResult() {
        return modeResult;
    }

    public void setModeResult(ModeResultBean modeResult) {
        this.modeResult = modeResult;
    }

    public int getStartMillisecond() {
        return startMillisecond;
    }

    public void setStartMillisecond(int startMillisecond) {
        this.startMillisecond = startMillisecond;
    }

    public FirstdayBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.endMillisecond);
        // The nested bean is written with its class name, and flags are passed on so it honours
        // the same write mode as this object; a null modeResult is also accepted here and comes
        // back as null.
        dest.writeParcelable(this.modeResult, flags);
        dest.writeInt(this.startMillisecond);
    }

    protected FirstdayBean(Parcel in) {
        this.endMillisecond = in.readInt();
        // ModeResultBean's class loader is given so the nested object's class can be found when
        // this parcel is read in another context; the read must stay between the two int reads to
        // match the write order.
        this.modeResult = in.readParcelable(ModeResultBean.class.getClassLoader());
        this.startMillisecond = in.readInt();
    }

    public static final Creator<FirstdayBean> CREATOR = new Creator<FirstdayBean>() {
        @Override
        public FirstdayBean createFromParcel(Parcel source) {
            return new FirstdayBean(source);
        }

        @Override
        public FirstdayBean[] newArray(int size) {
            return new FirstdayBean[size];
        }
    };
}
