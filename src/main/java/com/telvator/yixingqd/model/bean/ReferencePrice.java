/*
 * Carries a merchant's commodity name and price text and flattens both as strings, so a list of
 * them can travel inside a parcelled MallInfoBean.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reference price of a mall merchant: commodity name and price text. Parcelled as a typed list
 * inside MallInfoBean.
 */
public class ReferencePrice implements Parcelable {

    private String commodityName;
    private String commodityPrice;

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityPrice() {
        return commodityPrice;
    }

    public ReferencePrice() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.commodityName);
        dest.writeString(this.commodityPrice);
    }

    /**
     * Reads the two strings in the order writeToParcel wrote them, name then price; changing one
     * side without the other swaps the values.
     */
    protected ReferencePrice(Parcel in) {
        this.commodityName = in.readString();
        this.commodityPrice = in.readString();
    }

    public static final Parcelable.Creator<ReferencePrice> CREATOR = new Parcelable.Creator<ReferencePrice>() {
        @Override
        public ReferencePrice createFromParcel(Parcel source) {
            return new ReferencePrice(source);
        }

        @Override
        public ReferencePrice[] newArray(int size) {
            return new ReferencePrice[size];
        }
    };

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
