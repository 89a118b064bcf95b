/*
 * Represents one charging station in a station list: contact details, coordinates, fees, opening
 * hours, counts and the piles it holds as a list of ChargePileListBean. getEquipment creates the
 * pile list lazily, and setEquipment refills it in place, so a list reference taken earlier stays
 * attached to this object. writeToParcel and the protected Parcel constructor must keep the same
 * field order, with the pile list last. That list goes out through writeTypedList and comes back
 * through ChargePileListBean.CREATOR. ChargePointInfoBean carries a list of these stations in
 * turn.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * @des 充电点列表下的充电点信息类
 */
public class ChargePointInfo implements Parcelable {

    /**
     * Used by the framework to rebuild a station. It delegates to the protected constructor, which
     * also rebuilds the nested pile list.
     */
    public static final Creator<ChargePointInfo> CREATOR = new Creator<ChargePointInfo>() {
        @Override
        public ChargePointInfo createFromParcel(Parcel in) {
            return new ChargePointInfo(in);
        }

        @Override
        public ChargePointInfo[] newArray(int size) {
            return new ChargePointInfo[size];
        }
    };

    /**
     * String fields stay null and numeric fields stay 0 until set, and they parcel back that way.
     */
    private String station_id;
    private String station_name;
    private String address;
    private String station_tel;
    private String service_tel;
    private int station_type;
    private int station_status;
    private int park_nums;
    private double station_lng;//经度坐标
    private double station_lat;//纬度坐标
    /**
     * site_guide and the fee and hour fields are free-text Strings, never parsed into numbers or
     * times here.
     */
    private String site_guide;
    private int construction;
    private String match_cars;
    private String park_info;//车位信息
    private String busine_hours;
    private String electricity_fee;
    private String service_fee;
    private String park_fee;
    private String payment;
    private int support;
    private String remark;
    private int ac;
    private int acable;
    private int dc;
    private int dcable;
    private String distance;//距离
    //----------------------------其他信息-----------------------------
    private String operatorName;//运营商名称
    //-----------------------------------------------------------------
    private List<ChargePileListBean> equipment;

    // region Setter
    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStation_tel(String station_tel) {
        this.station_tel = station_tel;
    }

    public void setService_tel(String service_tel) {
        this.service_tel = service_tel;
    }

    public void setStation_type(int station_type) {
        this.station_type = station_type;
    }

    public void setStation_status(int station_status) {
        this.station_status = station_status;
    }

    public void setPark_nums(int park_nums) {
        this.park_nums = park_nums;
    }

    public void setStation_lng(double station_lng) {
        this.station_lng = station_lng;
    }

    public void setStation_lat(double station_lat) {
        this.station_lat = station_lat;
    }

    public void setSite_guide(String site_guide) {
        this.site_guide = site_guide;
    }

    public void setConstruction(int construction) {
        this.construction = construction;
    }

    public void setMatch_cars(String match_cars) {
        this.match_cars = match_cars;
    }

    public void setPark_info(String park_info) {
        this.park_info = park_info;
    }

    public void setBusine_hours(String busine_hours) {
        this.busine_hours = busine_hours;
    }

    public void setElectricity_fee(String electricity_fee) {
        this.electricity_fee = electricity_fee;
    }

    public void setService_fee(String service_fee) {
        this.service_fee = service_fee;
    }

    public void setPark_fee(String park_fee) {
        this.park_fee = park_fee;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAc(int ac) {
        this.ac = ac;
    }

    public void setAcable(int acable) {
        this.acable = acable;
    }

    public void setDc(int dc) {
        this.dc = dc;
    }

    public void setDcable(int dcable) {
        this.dcable = dcable;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /**
     * Replaces the list contents without replacing the list object, so the field keeps the same
     * instance once it exists. For example, if getEquipment earlier returned a list holding [a,
     * b], calling setEquipment with [c] leaves that same object holding [c]. A caller holding the
     * old reference sees the change.
     */
    public void setEquipment(List<ChargePileListBean> arrayList) {
        // A null argument returns at once and leaves the current contents alone rather than
        // clearing them. Passing an empty list is the way to empty it.
        if (arrayList == null) return;
        // Creates the list here so the clear and addAll below always have a target, even before
        // getEquipment has ever been called.
        if (equipment == null) {
            this.equipment = new ArrayList<>();
        }
        // The source is copied before clearing, so passing the list returned by getEquipment()
        // keeps its items.
        List<ChargePileListBean> copy = new ArrayList<>(arrayList);
        // Clears the existing instance rather than assigning a new one, so a list already handed
        // out by getEquipment keeps reflecting this object.
        equipment.clear();
        this.equipment.addAll(copy);
    }
    // endregion

    // region Getter
    public String getStation_id() {
        return station_id;
    }

    public String getStation_name() {
        return station_name;
    }

    public String getAddress() {
        return address;
    }

    public String getStation_tel() {
        return station_tel;
    }

    public String getService_tel() {
        return service_tel;
    }

    public int getStation_type() {
        return station_type;
    }

    public int getStation_status() {
        return station_status;
    }

    public int getPark_nums() {
        return park_nums;
    }

    public double getStation_lng() {
        return station_lng;
    }

    public double getStation_lat() {
        return station_lat;
    }

    public String getSite_guide() {
        return site_guide;
    }

    public int getConstruction() {
        return construction;
    }

    public String getMatch_cars() {
        return match_cars;
    }

    public String getPark_info() {
        return park_info;
    }

    public String getBusine_hours() {
        return busine_hours;
    }

    public String getElectricity_fee() {
        return electricity_fee;
    }

    public String getService_fee() {
        return service_fee;
    }

    public String getPark_fee() {
        return park_fee;
    }

    public String getPayment() {
        return payment;
    }

    public int getSupport() {
        return support;
    }

    public String getRemark() {
        return remark;
    }

    public int getAc() {
        return ac;
    }

    public int getAcable() {
        return acable;
    }

    public int getDc() {
        return dc;
    }

    public int getDcable() {
        return dcable;
    }

    public String getDistance() {
        return distance;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Never returns null. The first call stores a new empty list in the field, and later calls and
     * setEquipment share it. The returned list is live, so adding or removing items through it
     * changes this station.
     */
    public List<ChargePileListBean> getEquipment() {
        if (equipment == null) {
            equipment = new ArrayList<>();
        }
        return equipment;
    }
    // endregion

    @Override
    public String toString() {
        // The pile list is printed through the list's own toString, which uses each
        // ChargePileListBean.toString. It prints null when no list was ever created.
        return "ChargePointInfo{" +
                "station_id='" + station_id + '\'' +
                ", station_name='" + station_name + '\'' +
                ", address='" + address + '\'' +
                ", station_tel='" + station_tel + '\'' +
                ", service_tel='" + service_tel + '\'' +
                ", station_type=" + station_type +
                ", station_status=" + station_status +
                ", park_nums=" + park_nums +
                ", station_lng=" + station_lng +
                ", station_lat=" + station_lat +
                ", site_guide='" + site_guide + '\'' +
                ", construction=" + construction +
                ", match_cars='" + match_cars + '\'' +
                ", park_info='" + park_info + '\'' +
                ", busine_hours='" + busine_hours + '\'' +
                ", electricity_fee='" + electricity_fee + '\'' +
                ", service_fee='" + service_fee + '\'' +
                ", park_fee='" + park_fee + '\'' +
                ", payment='" + payment + '\'' +
                ", support=" + support +
                ", remark='" + remark + '\'' +
                ", ac=" + ac +
                ", acable=" + acable +
                ", dc=" + dc +
                ", dcable=" + dcable +
                ", equipment=" + equipment +
                '}';
    }

    /**
     * Returns 0 because the parcelled values include no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 27 scalar values in declaration order and then the pile list, and ignores flags. The
     * Parcel constructor must read them with the same types in the same order, or every later
     * field shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.station_id);
        dest.writeString(this.station_name);
        dest.writeString(this.address);
        dest.writeString(this.station_tel);
        dest.writeString(this.service_tel);
        dest.writeInt(this.station_type);
        dest.writeInt(this.station_status);
        dest.writeInt(this.park_nums);
        dest.writeDouble(this.station_lng);
        dest.writeDouble(this.station_lat);
        dest.writeString(this.site_guide);
        dest.writeInt(this.construction);
        dest.writeString(this.match_cars);
        dest.writeString(this.park_info);
        dest.writeString(this.busine_hours);
        dest.writeString(this.electricity_fee);
        dest.writeString(this.service_fee);
        dest.writeString(this.park_fee);
        dest.writeString(this.payment);
        dest.writeInt(this.support);
        dest.writeString(this.remark);
        dest.writeInt(this.ac);
        dest.writeInt(this.acable);
        dest.writeInt(this.dc);
        dest.writeInt(this.dcable);
        // distance and operatorName follow the four trailing ints, so their reads must also come
        // after those four readInt calls.
        dest.writeString(this.distance);
        dest.writeString(this.operatorName);
        // writeTypedList writes the element count and then each pile through its own
        // writeToParcel. A null list is written as a marker that createTypedArrayList turns back
        // into null.
        dest.writeTypedList(this.equipment);
    }

    /**
     * Leaves equipment null until getEquipment or setEquipment creates it.
     */
    public ChargePointInfo() {
    }

    /**
     * Reads back in writeToParcel's order, one reader call per written value, with the pile list
     * read last.
     */
    protected ChargePointInfo(Parcel in) {
        this.station_id = in.readString();
        this.station_name = in.readString();
        this.address = in.readString();
        this.station_tel = in.readString();
        this.service_tel = in.readString();
        this.station_type = in.readInt();
        this.station_status = in.readInt();
        this.park_nums = in.readInt();
        this.station_lng = in.readDouble();
        this.station_lat = in.readDouble();
        this.site_guide = in.readString();
        this.construction = in.readInt();
        this.match_cars = in.readString();
        this.park_info = in.readString();
        this.busine_hours = in.readString();
        this.electricity_fee = in.readString();
        this.service_fee = in.readString();
        this.park_fee = in.readString();
        this.payment = in.readString();
        this.support = in.readInt();
        this.remark = in.readString();
        this.ac = in.readInt();
        this.acable = in.readInt();
        this.dc = in.readInt();
        this.dcable = in.readInt();
        this.distance = in.readString();
        this.operatorName = in.readString();
        // Each pile is rebuilt by ChargePileListBean.CREATOR, so that class's own read order must
        // also match its writes. This yields null if a null list was written, and getEquipment
        // then substitutes an empty list.
        this.equipment = in.createTypedArrayList(ChargePileListBean.CREATOR);
    }
}
