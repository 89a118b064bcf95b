/*
 * Holds a value and its display text, both strings, and carries them through an Android Parcel.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 描述: 文本和值的实体类
 */
public class TextToNumBean implements Parcelable {

    private String value;
    private String text;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
        dest.writeString(this.text);
    }

    /**
     * Leaves both fields null until the setters run.
     */
    public TextToNumBean() {
    }

    protected TextToNumBean(Parcel in) {
        this.value = in.readString();
        this.text = in.readString();
    }

    /**
     * Android calls this to rebuild the bean from a parcel, so it must stay public static and keep
     * the name CREATOR.
     */
    public static final Creator<TextToNumBean> CREATOR = new Creator<TextToNumBean>() {
        @Override
        public TextToNumBean createFromParcel(Parcel source) {
            return new TextToNumBean(source);
        }

        @Override
        public TextToNumBean[] newArray(int size) {
            return new TextToNumBean[size];
        }
    };
}
