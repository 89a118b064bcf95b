/*
 * Wraps a single public content string and implements Parcelable, so lists of it can be written to
 * and rebuilt from a Parcel, as MallInfoBean does with its intruction list.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Intruction implements Parcelable {


    public String content;

    @Override
    public String toString() {
        return "Intruction{" +
                "content='" + content + '\'' +
                '}';
    }

    public Intruction() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only content is written, and the Parcel constructor reads it back. A null value is
        // preserved because writeString and readString both handle null.
        dest.writeString(this.content);
    }

    protected Intruction(Parcel in) {
        this.content = in.readString();
    }

    public static final Parcelable.Creator<Intruction> CREATOR = new Parcelable.Creator<Intruction>() {
        @Override
        public Intruction createFromParcel(Parcel source) {
            return new Intruction(source);
        }

        @Override
        public Intruction[] newArray(int size) {
            return new Intruction[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
