/*
 * Holds one parking lot's data, mostly as text, and hands it out through getters that turn numeric
 * strings into int or double, mapping an empty price or id to 0. Some getters also write back: the
 * price getters replace an empty price field with "0", and getEmpty and getTotal both lower empty
 * to total. What writeToParcel sends therefore depends on which getters have already run. The
 * class implements Parcelable so a bean can be passed between Android components, and
 * writeToParcel and the Parcel constructor keep one shared field order.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ParkInfoBean implements Parcelable {

    private int    free;
    private String overtime_charge;
    private String month_price;
    private String workday_starttime;
    private String weekend_starttime;
    private String weekend_endtime;
    private String name;
    private String transinfo;
    private int type;
    private String ispnr;
    private String workday_endtime;
    private String year_price;
    private String share_number; //共享车位的数量
    private int distance;
    private String isfixed;
    private String phone;
    /**
     * Kept as text: setLng formats a double into it and getLng parses it back, so a value set
     * through the setter reads back unchanged.
     */
    private String lng;
    private int share_empty;
    private String flat_url;
    private String isbusipark;
    /**
     * Can exceed total while only setters have run; getEmpty or getTotal lowers it to total on the
     * first read.
     */
    private int empty;
    /**
     * Stored as text but set and read as an int through setMonthlypay and getMonthlypay.
     */
    private String    monthlypay;
    private String state;
    private int view_type;


    private int is_noinpay;
    private int is_prepay;
    private String book;
    private int findCar;
    private String season_price;
    private String day_price;
    private String lat;
    private String remarks;
    private String price;
    /**
     * Reached through getChargeType and setChargeType; neither method is named after the field.
     */
    private int epay;
    private String addr;
    private int total;
    /**
     * Reached through getSourceType and setSourceType; neither method is named after the field.
     */
    private int regfrom;

    private String half_year_price;
    private String id;

    private String sharedParkingProtocol;
    private String peakPeriod;
    private String com_info_pic;

    private String expenseStandard;
    private String expenseStandardSimple;

    public ParkInfoBean() {
    }

    public String getAddr() {
        return addr;
    }

    /**
     * A null or empty book gives 0. Any other text goes through Integer.valueOf, so a non-numeric
     * value throws NumberFormatException.
     */
    public int getBook() {
        if (TextUtils.isEmpty(book)) {
            return 0;
        } else {

            return Integer.valueOf(book);
        }
    }

    public int getChargeType() {
        return epay;
    }

    public String getCom_info_pic() {
        return com_info_pic;
    }

    /**
     * A null or empty day_price is overwritten with "0" before it is parsed. The field stays "0"
     * afterwards, so a later writeToParcel sends "0" instead of null. The half-year, month, season
     * and year price getters follow the same pattern.
     */
    public double getDay_price() {
        if (TextUtils.isEmpty(day_price)) {
            day_price = "0";
        }
        return Double.valueOf(day_price);
    }

    public int getDistance() {
        return distance;
    }

    /**
     * Caps the free count at total and keeps the capped value. For example, with empty 12 and
     * total 10, this returns 10 and stores 10 in empty. setEmpty and setTotal do no such check, so
     * the cap only holds once this method or getTotal has run.
     */
    public int getEmpty() {
        if (empty > total){
            empty = total;
        }
        return empty;
    }

    public String getExpenseStandard() {
        return expenseStandard;
    }

    public String getExpenseStandardSimple() {
        return expenseStandardSimple;
    }

    public int getFindCar() {
        return findCar;
    }

    public String getFlat_url() {
        return flat_url;
    }

    public int getFree() {
        return free;
    }

    public double getHalfYearPrice() {
        if (TextUtils.isEmpty(half_year_price)) {
            half_year_price = "0";
        }
        return Double.valueOf(half_year_price);
    }

    /**
     * A null or empty id gives 0. setId stores an int as text, so setId(7) followed by getId()
     * returns 7.
     */
    public int getId() {
        return TextUtils.isEmpty(id) ? 0 : Integer.valueOf(id);
    }

    public String getIsbusipark() {
        return isbusipark;
    }

    public String getIsfixed() {
        return isfixed;
    }

    public String getIspnr() {
        return ispnr;
    }

    /**
     * Has no empty check, so a null lat throws NullPointerException and non-numeric text throws
     * NumberFormatException. A value stored by setLat is the String.valueOf text of a double,
     * which parses back to the same double.
     */
    public double getLat() {
        return Double.valueOf(lat);
    }

    /**
     * Parses the same way as getLat and fails the same way on null or non-numeric text.
     */
    public double getLng() {
        return Double.valueOf(lng);
    }

    public double getMonth_price() {
        if (TextUtils.isEmpty(month_price)) {
            month_price = "0";
        }
        return Double.valueOf(month_price);
    }

    /**
     * Parsed without an empty check, so a null or empty monthlypay throws NumberFormatException.
     * setMonthlypay(1) stores "1", and this method then returns 1.
     */
    public int getMonthlypay() {
        return Integer.valueOf(monthlypay);
    }

    public String getName() {
        return name;
    }

    public String getOvertimeCharge() {
        return overtime_charge;
    }

    public String getPeakPeriod() {
        return peakPeriod;
    }

    public String getPhone() {
        return phone;
    }

    public String getPrice() {
        return price;
    }

    public String getRemarks() {
        return remarks;
    }

    public double getSeason_price() {
        if (TextUtils.isEmpty(season_price)) {
            season_price = "0";
        }
        return Double.valueOf(season_price);
    }

    public int getShare_empty() {
        return share_empty;
    }

    /**
     * A null or empty value becomes "0" only in what is returned. Unlike the price getters, this
     * method leaves the field itself unchanged.
     */
    public String getShare_number() {
        if (share_number != null && !share_number.equals("")) {
            return share_number;
        } else {
            return "0";
        }
    }

    public String getSharedParkingProtocol() {
        return sharedParkingProtocol;
    }

    public int getSourceType() {
        return regfrom;
    }

    public String getState() {
        return state;
    }

    /**
     * Returns total unchanged, but first lowers empty to total the same way getEmpty does. After
     * either getter has run, the stored empty is never greater than total.
     */
    public int getTotal() {
        if (this.empty > total){
            this.empty = this.total;
        }
        return total;
    }

    public String getTransinfo() {
        return transinfo;
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return view_type;
    }

    public String getWeekend_endtime() {
        return weekend_endtime;
    }

    public String getWeekend_starttime() {
        return weekend_starttime;
    }

    public String getWorkday_endtime() {
        return workday_endtime;
    }

    public String getWorkday_starttime() {
        return workday_starttime;
    }

    public double getYear_price() {
        if (TextUtils.isEmpty(year_price)) {
            year_price = "0";
        }
        return Double.valueOf(year_price);
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBook(String book) {
        this.book = book;
    }

    public void setChargeType(int epay) {
        this.epay = epay;
    }

    public void setCom_info_pic(String com_info_pic) {
        this.com_info_pic = com_info_pic;
    }

    public void setDay_price(String day_price) {
        this.day_price = day_price;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    public void setExpenseStandard(String expenseStandard) {
        this.expenseStandard = expenseStandard;
    }

    public void setExpenseStandardSimple(String expenseStandardSimple) {
        this.expenseStandardSimple = expenseStandardSimple;
    }

    public void setFindCar(int findCar) {
        this.findCar = findCar;
    }

    public void setFlat_url(String flat_url) {
        this.flat_url = flat_url;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setHalfYearPrice(String half_year_price) {
        this.half_year_price = half_year_price;
    }

    /**
     * The id is stored as text so that getId can treat a missing value as 0.
     */
    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public void setIsbusipark(String isbusipark) {
        this.isbusipark = isbusipark;
    }

    public void setIsfixed(String isfixed) {
        this.isfixed = isfixed;
    }

    public void setIspnr(String ispnr) {
        this.ispnr = ispnr;
    }

    public void setLat(double lat) {
        this.lat = String.valueOf(lat);
    }

    public void setLng(double lng) {
        this.lng = String.valueOf(lng);
    }

    public void setMonth_price(String month_price) {
        this.month_price = month_price;
    }

    public void setMonthlypay(int monthlypay) {
        this.monthlypay = String.valueOf(monthlypay);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPeakPeriod(String peakPeriod) {
        this.peakPeriod = peakPeriod;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSeason_price(String season_price) {
        this.season_price = season_price;
    }

    public void setShare_number(String share_number) {
        this.share_number = share_number;
    }

    public void setSharedParkingProtocol(String sharedParkingProtocol) {
        this.sharedParkingProtocol = sharedParkingProtocol;
    }

    public void setSourceType(int regfrom) {
        this.regfrom = regfrom;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTransinfo(String transinfo) {
        this.transinfo = transinfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewType(int view_type) {
        this.view_type = view_type;
    }

    public void setWeekend_endtime(String weekend_endtime) {
        this.weekend_endtime = weekend_endtime;
    }

    public void setWeekend_starttime(String weekend_starttime) {
        this.weekend_starttime = weekend_starttime;
    }

    public void setWorkday_endtime(String workday_endtime) {
        this.workday_endtime = workday_endtime;
    }

    public void setWorkday_starttime(String workday_starttime) {
        this.workday_starttime = workday_starttime;
    }

    public void setYear_price(String year_price) {
        this.year_price = year_price;
    }

    @Override
    public String toString() {
        // Includes only six of the fields, so two beans that differ in any other field print the
        // same.
        return "ParkInfoBean{" +
                "name='" + name + '\'' +
                ", lng=" + lng +
                ", lat=" + lat +
                ", addr='" + addr + '\'' +
                ", price='" + price + '\'' +
                ", distance=" + distance +
                '}';
    }

    /**
     * Android looks up this static CREATOR field to rebuild beans from a Parcel. createFromParcel
     * passes the Parcel to the protected constructor, and newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<ParkInfoBean> CREATOR = new Parcelable.Creator<ParkInfoBean>() {
        @Override
        public ParkInfoBean createFromParcel(Parcel in) {
            return new ParkInfoBean(in);
        }

        @Override
        public ParkInfoBean[] newArray(int size) {
            return new ParkInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.lng);
        dest.writeString(this.lat);
        dest.writeInt(this.total);
        dest.writeString(this.share_number);
        dest.writeInt(this.share_empty);
        dest.writeString(this.addr);
        dest.writeString(this.phone);
        dest.writeString(this.monthlypay);
        dest.writeString(this.overtime_charge);
        dest.writeInt(this.type);
        dest.writeString(this.remarks);
        dest.writeString(this.isfixed);
        dest.writeInt(this.empty);
        dest.writeString(this.day_price);
        dest.writeString(this.month_price);
        dest.writeString(this.year_price);
        dest.writeString(this.season_price);
        dest.writeString(this.half_year_price);
        dest.writeString(this.workday_starttime);
        dest.writeString(this.workday_endtime);
        dest.writeString(this.weekend_starttime);
        dest.writeString(this.weekend_endtime);
        dest.writeString(this.isbusipark);
        dest.writeString(this.price);
        dest.writeInt(this.distance);
        dest.writeInt(this.free);
        dest.writeString(this.ispnr);
        dest.writeString(this.transinfo);
        dest.writeString(this.state);
        dest.writeString(this.expenseStandard);
        dest.writeString(this.expenseStandardSimple);
        dest.writeString(this.com_info_pic);
        dest.writeString(this.book);
        dest.writeString(this.flat_url);
        dest.writeInt(this.findCar);
        dest.writeInt(this.epay);
        dest.writeInt(this.regfrom);
        dest.writeString(this.sharedParkingProtocol);
        dest.writeString(this.peakPeriod);
        dest.writeInt(this.view_type);
    }

    /**
     * Reads in exactly the order writeToParcel writes. At each position the read type (readInt or
     * readString) must match the write type, or that value and every later one come back wrong.
     */
    protected ParkInfoBean(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.lng = in.readString();
        this.lat = in.readString();
        this.total = in.readInt();
        this.share_number = in.readString();
        this.share_empty = in.readInt();
        this.addr = in.readString();
        this.phone = in.readString();
        this.monthlypay = in.readString();
        this.overtime_charge = in.readString();
        this.type = in.readInt();
        this.remarks = in.readString();
        this.isfixed = in.readString();
        this.empty = in.readInt();
        this.day_price = in.readString();
        this.month_price = in.readString();
        this.year_price = in.readString();
        this.season_price = in.readString();
        this.half_year_price = in.readString();
        this.workday_starttime = in.readString();
        this.workday_endtime = in.readString();
        this.weekend_starttime = in.readString();
        this.weekend_endtime = in.readString();
        this.isbusipark = in.readString();
        this.price = in.readString();
        this.distance = in.readInt();
        this.free = in.readInt();
        this.ispnr = in.readString();
        this.transinfo = in.readString();
        this.state = in.readString();
        this.expenseStandard = in.readString();
        this.expenseStandardSimple = in.readString();
        this.com_info_pic = in.readString();
        this.book = in.readString();
        this.flat_url = in.readString();
        this.findCar = in.readInt();
        this.epay = in.readInt();
        this.regfrom = in.readInt();
        this.sharedParkingProtocol = in.readString();
        this.peakPeriod = in.readString();
        this.view_type = in.readInt();
    }
}
