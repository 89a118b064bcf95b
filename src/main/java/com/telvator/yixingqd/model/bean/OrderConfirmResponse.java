/*
 * Holds a response with preserve_time and preserve_price doubles, a preserve_plot string, and
 * return_code and return_msg. It is Parcelable. writeToParcel and the Parcel constructor handle
 * fields in the order preserve_time, return_msg, preserve_plot, preserve_price, return_code.
 * toString prints every field.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderConfirmResponse implements Parcelable {

    private double preserve_time;
    private String return_msg;
    private String preserve_plot;
    private double preserve_price;
    private int return_code;

    public OrderConfirmResponse() {
    }

    public String getPreserve_plot() {
        return preserve_plot;
    }

    public double getPreserve_price() {
        return preserve_price;
    }

    public double getPreserve_time() {
        return preserve_time;
    }

    public int getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setPreserve_plot(String preserve_plot) {
        this.preserve_plot = preserve_plot;
    }

    public void setPreserve_price(double preserve_price) {
        this.preserve_price = preserve_price;
    }

    public void setPreserve_time(double preserve_time) {
        this.preserve_time = preserve_time;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one appears as 'null'. Numbers
        // use Java's default text form, so a preserve_price of 5 prints as 5.0.
        return "OrderConfirmResponse{" +
                "preserve_time=" + preserve_time +
                ", return_msg='" + return_msg + '\'' +
                ", preserve_plot='" + preserve_plot + '\'' +
                ", preserve_price=" + preserve_price +
                ", return_code=" + return_code +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the parcel layout; the constructor below must read a double, two strings,
        // a double, then an int.
        dest.writeDouble(this.preserve_time);
        dest.writeString(this.return_msg);
        dest.writeString(this.preserve_plot);
        dest.writeDouble(this.preserve_price);
        dest.writeInt(this.return_code);
    }

    /**
     * Reads in writeToParcel's order; changing one side alone shifts each later value into the
     * wrong field.
     */
    protected OrderConfirmResponse(Parcel in) {
        this.preserve_time = in.readDouble();
        this.return_msg = in.readString();
        this.preserve_plot = in.readString();
        this.preserve_price = in.readDouble();
        this.return_code = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the platform rebuild this response from a Parcel through the protected constructor.
     */
    public static final Creator<OrderConfirmResponse> CREATOR = new Creator<OrderConfirmResponse>() {
        @Override
        public OrderConfirmResponse createFromParcel(Parcel source) {
            return new OrderConfirmResponse(source);
        }

        @Override
        public OrderConfirmResponse[] newArray(int size) {
            return new OrderConfirmResponse[size];
        }
    };
}
