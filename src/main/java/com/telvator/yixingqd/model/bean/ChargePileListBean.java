/*
 * Holds one charging pile's equipment and connector record as flat fields with getters and
 * setters, and makes it Parcelable so Android can pass it between components. writeToParcel
 * flattens the fields into a Parcel in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so the two lists must always change
 * together. ChargePointInfo holds a list of these and writes it with writeTypedList, which
 * rebuilds each entry through this class's CREATOR. toString prints every field in declaration
 * order for logging.
 */
package com.telvator.yixingqd.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargePileListBean implements Parcelable {

    /**
     * The framework finds this static field by name when unparceling. createFromParcel hands the
     * Parcel to the protected constructor, which consumes the values in the same sequence
     * writeToParcel produced them.
     */
    public static final Creator<ChargePileListBean> CREATOR = new Creator() {
        public ChargePileListBean createFromParcel(Parcel source) {
            return new ChargePileListBean(source);
        }

        // Allocates an array of the requested length with every slot null; the framework fills the
        // slots afterwards when it reads an array of this type.
        public ChargePileListBean[] newArray(int size) {
            return new ChargePileListBean[size];
        }
    };

    /**
     * The identity and descriptive strings may be null. Parcel.writeString and readString carry a
     * null through as null, so an unset field survives a round trip unchanged.
     */
    private String equipment_id;
    private String station_id;
    private String manufacturer_id;
    private String manufacturer_name;
    private String equipment_model;
    private String production_date;
    /**
     * Numeric fields default to 0 when never set, and 0 is what a receiver reads back for them
     * after parcelling.
     */
    private int equipment_type;
    /**
     * Coordinates and power are doubles written with writeDouble, so they cross the Parcel without
     * losing precision.
     */
    private double equipment_lng;
    private double equipment_lat;
    private double power;
    private String equipment_name;
    private int update_time;
    private int create_time;
    private String connector_id;
    private String connector_name;
    private int connector_type;
    private int voltage_upper_limits;
    private int voltage_lower_limits;
    private int reated_current;
    private String park_no;
    private String national_standard;
    private int status;
    private int park_status;
    private int lock_status;
    private String sum_period;

    /**
     * Leaves every String null and every number 0 until the setters fill them in.
     */
    public ChargePileListBean() {
    }

    public String getConnector_id() {
        return connector_id;
    }

    public String getConnector_name() {
        return connector_name;
    }

    public int getConnector_type() {
        return connector_type;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getEquipment_id() {
        return equipment_id;
    }

    public double getEquipment_lat() {
        return equipment_lat;
    }

    public double getEquipment_lng() {
        return equipment_lng;
    }

    public String getEquipment_model() {
        return equipment_model;
    }

    public Object getEquipment_name() {
        return equipment_name;
    }

    public int getEquipment_type() {
        return equipment_type;
    }

    public int getLock_status() {
        return lock_status;
    }

    public String getManufacturer_id() {
        return manufacturer_id;
    }

    public Object getManufacturer_name() {
        return manufacturer_name;
    }

    public Object getNational_standard() {
        return national_standard;
    }

    public String getPark_no() {
        return park_no;
    }

    public int getPark_status() {
        return park_status;
    }

    public double getPower() {
        return power;
    }

    public String getProduction_date() {
        return production_date;
    }

    public int getReated_current() {
        return reated_current;
    }

    public String getStation_id() {
        return station_id;
    }

    public int getStatus() {
        return status;
    }

    public Object getSum_period() {
        return sum_period;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public int getVoltage_lower_limits() {
        return voltage_lower_limits;
    }

    public int getVoltage_upper_limits() {
        return voltage_upper_limits;
    }

    public void setConnector_id(String connector_id) {
        this.connector_id = connector_id;
    }

    public void setConnector_name(String connector_name) {
        this.connector_name = connector_name;
    }

    public void setConnector_type(int connector_type) {
        this.connector_type = connector_type;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setEquipment_id(String equipment_id) {
        this.equipment_id = equipment_id;
    }

    public void setEquipment_lat(double equipment_lat) {
        this.equipment_lat = equipment_lat;
    }

    public void setEquipment_lng(double equipment_lng) {
        this.equipment_lng = equipment_lng;
    }

    public void setEquipment_model(String equipment_model) {
        this.equipment_model = equipment_model;
    }

    public void setEquipment_name(String equipment_name) {
        this.equipment_name = equipment_name;
    }

    public void setEquipment_type(int equipment_type) {
        this.equipment_type = equipment_type;
    }

    public void setLock_status(int lock_status) {
        this.lock_status = lock_status;
    }

    public void setManufacturer_id(String manufacturer_id) {
        this.manufacturer_id = manufacturer_id;
    }

    public void setManufacturer_name(String manufacturer_name) {
        this.manufacturer_name = manufacturer_name;
    }

    public void setNational_standard(String national_standard) {
        this.national_standard = national_standard;
    }

    public void setPark_no(String park_no) {
        this.park_no = park_no;
    }

    public void setPark_status(int park_status) {
        this.park_status = park_status;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public void setProduction_date(String production_date) {
        this.production_date = production_date;
    }

    public void setReated_current(int reated_current) {
        this.reated_current = reated_current;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSum_period(String sum_period) {
        this.sum_period = sum_period;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public void setVoltage_lower_limits(int voltage_lower_limits) {
        this.voltage_lower_limits = voltage_lower_limits;
    }

    public void setVoltage_upper_limits(int voltage_upper_limits) {
        this.voltage_upper_limits = voltage_upper_limits;
    }

    /**
     * Strings with quotes around them in the output show their exact value. The fields printed
     * without quotes show a null as the bare word null.
     */
    @Override
    public String toString() {
        return "ChargePileListBean{" +
                "equipment_id='" + equipment_id + '\'' +
                ", station_id='" + station_id + '\'' +
                ", manufacturer_id='" + manufacturer_id + '\'' +
                ", manufacturer_name=" + manufacturer_name +
                ", equipment_model='" + equipment_model + '\'' +
                ", production_date='" + production_date + '\'' +
                ", equipment_type=" + equipment_type +
                ", equipment_lng=" + equipment_lng +
                ", equipment_lat=" + equipment_lat +
                ", power=" + power +
                ", equipment_name=" + equipment_name +
                ", update_time=" + update_time +
                ", create_time=" + create_time +
                ", connector_id='" + connector_id + '\'' +
                ", connector_name='" + connector_name + '\'' +
                ", connector_type=" + connector_type +
                ", voltage_upper_limits=" + voltage_upper_limits +
                ", voltage_lower_limits=" + voltage_lower_limits +
                ", reated_current=" + reated_current +
                ", park_no='" + park_no + '\'' +
                ", national_standard=" + national_standard +
                ", status=" + status +
                ", park_status=" + park_status +
                ", lock_status=" + lock_status +
                ", sum_period=" + sum_period +
                '}';
    }

    /**
     * Returns 0 because none of the values written to the Parcel are file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 25 fields in declaration order, mixing writeString, writeInt and writeDouble, and
     * ignores flags. This sequence is the wire format. A field added or moved here needs the
     * matching read at the same position in the Parcel constructor. Otherwise every later value is
     * read from the wrong position, and a string read may land on an int, for example.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.equipment_id);
        dest.writeString(this.station_id);
        dest.writeString(this.manufacturer_id);
        dest.writeString(this.manufacturer_name);
        dest.writeString(this.equipment_model);
        dest.writeString(this.production_date);
        // The strings come first, then equipment_type followed by the three doubles. The reader
        // must use readInt and then readDouble three times at this same point.
        dest.writeInt(this.equipment_type);
        dest.writeDouble(this.equipment_lng);
        dest.writeDouble(this.equipment_lat);
        dest.writeDouble(this.power);
        // equipment_name is a String placed between numeric groups, so the order follows field
        // declaration, not type.
        dest.writeString(this.equipment_name);
        dest.writeInt(this.update_time);
        dest.writeInt(this.create_time);
        dest.writeString(this.connector_id);
        dest.writeString(this.connector_name);
        dest.writeInt(this.connector_type);
        dest.writeInt(this.voltage_upper_limits);
        dest.writeInt(this.voltage_lower_limits);
        dest.writeInt(this.reated_current);
        dest.writeString(this.park_no);
        dest.writeString(this.national_standard);
        dest.writeInt(this.status);
        dest.writeInt(this.park_status);
        dest.writeInt(this.lock_status);
        dest.writeString(this.sum_period);
    }

    /**
     * Mirrors writeToParcel one value at a time with the same reader type for each position. The
     * first six readString calls must match the six writeString calls before equipment_type.
     */
    protected ChargePileListBean(Parcel in) {
        this.equipment_id = in.readString();
        this.station_id = in.readString();
        this.manufacturer_id = in.readString();
        this.manufacturer_name = in.readString();
        this.equipment_model = in.readString();
        this.production_date = in.readString();
        this.equipment_type = in.readInt();
        this.equipment_lng = in.readDouble();
        this.equipment_lat = in.readDouble();
        this.power = in.readDouble();
        // Read here, after power, because equipment_name was written at this same position between
        // the doubles and the two time ints.
        this.equipment_name = in.readString();
        this.update_time = in.readInt();
        this.create_time = in.readInt();
        this.connector_id = in.readString();
        this.connector_name = in.readString();
        this.connector_type = in.readInt();
        this.voltage_upper_limits = in.readInt();
        this.voltage_lower_limits = in.readInt();
        this.reated_current = in.readInt();
        this.park_no = in.readString();
        this.national_standard = in.readString();
        this.status = in.readInt();
        this.park_status = in.readInt();
        this.lock_status = in.readInt();
        // sum_period is the last value written, so it must stay the last value read.
        this.sum_period = in.readString();
    }
}
