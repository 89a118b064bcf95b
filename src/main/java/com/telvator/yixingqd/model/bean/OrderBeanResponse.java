/*
 * Holds an order response: return_code and return_msg, a list of CarNumbersBean entries, and a
 * price_info list of Double values. Both this class and the nested CarNumbersBean are Parcelable.
 * writeToParcel writes return_msg, return_code, the car list through writeTypedList, then the
 * prices through writeList. The Parcel constructor reads in that order, rebuilding cars through
 * CarNumbersBean.CREATOR and prices into a new ArrayList. Each pair of write and read methods must
 * keep its field order matched.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderBeanResponse implements Parcelable {

    private String return_msg;
    private int return_code;
    private List<CarNumbersBean> car_numbers;
    /**
     * Boxed Doubles, so the list can be parcelled with writeList and readList.
     */
    private List<Double> price_info;

    public OrderBeanResponse() {
    }

    public List<CarNumbersBean> getCar_numbers() {
        return car_numbers;
    }

    public List<Double> getPrice_info() {
        return price_info;
    }

    public int getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setCar_numbers(List<CarNumbersBean> car_numbers) {
        this.car_numbers = car_numbers;
    }

    public void setPrice_info(List<Double> price_info) {
        this.price_info = price_info;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.return_msg);
        dest.writeInt(this.return_code);
        // Typed lists carry no per-element class name, so the read side must use
        // CarNumbersBean.CREATOR.
        dest.writeTypedList(this.car_numbers);
        // writeList tags each Double with its type, so readList can restore the values without a
        // creator.
        dest.writeList(this.price_info);
    }

    protected OrderBeanResponse(Parcel in) {
        this.return_msg = in.readString();
        this.return_code = in.readInt();
        this.car_numbers = in.createTypedArrayList(CarNumbersBean.CREATOR);
        // readList fills a list it is given, so a fresh one is made first; price_info is therefore
        // never null after unparcelling.
        this.price_info = new ArrayList<>();
        in.readList(this.price_info, Double.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderBeanResponse> CREATOR = new Creator<OrderBeanResponse>() {
        @Override
        public OrderBeanResponse createFromParcel(Parcel source) {
            return new OrderBeanResponse(source);
        }

        @Override
        public OrderBeanResponse[] newArray(int size) {
            return new OrderBeanResponse[size];
        }
    };

    /**
     * One car entry, parcelled in the order id, car_number, state, platetype, is_default. This
     * differs from the declaration order, which is fine as long as both methods agree.
     */
    public static class CarNumbersBean implements Parcelable {

        private int id;
        private int state;
        private String car_number;
        private int platetype;
        private String is_default;

        public CarNumbersBean() {
        }

        public String getCar_number() {
            return car_number;
        }

        public int getId() {
            return id;
        }

        public String getIs_default() {
            return is_default;
        }

        public int getPlatetype() {
            return platetype;
        }

        public int getState() {
            return state;
        }

        public void setCar_number(String car_number) {
            this.car_number = car_number;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_default(String is_default) {
            this.is_default = is_default;
        }

        public void setPlatetype(int platetype) {
            this.platetype = platetype;
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.car_number);
            dest.writeInt(this.state);
            dest.writeInt(this.platetype);
            dest.writeString(this.is_default);
        }

        /**
         * Must mirror writeToParcel: int, string, int, int, string. Swapping any two reads would
         * assign values to the wrong fields.
         */
        protected CarNumbersBean(Parcel in) {
            this.id = in.readInt();
            this.car_number = in.readString();
            this.state = in.readInt();
            this.platetype = in.readInt();
            this.is_default = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Passed to createTypedArrayList by the outer constructor to rebuild each car entry.
         */
        public static final Creator<CarNumbersBean> CREATOR = new Creator<CarNumbersBean>() {
            @Override
            public CarNumbersBean createFromParcel(Parcel source) {
                return new CarNumbersBean(source);
            }

            @Override
            public CarNumbersBean[] newArray(int size) {
                return new CarNumbersBean[size];
            }
        };
    }
}
