/*
 * Describes one charging pile's connector in detail: identity, rated voltage and current, power,
 * and the charging, parking-space and ground-lock status codes. It also holds a list of time-based
 * price entries in the nested PriceBean. It is plain fields with getters and setters and no other
 * logic. Unlike ChargePileListBean it is not Parcelable, and it declares power and sum_period as
 * int rather than double or String.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class ChargePileResponse {
    private String equipment_id;
    private String park_no;
    private int equipment_type;
    //价格信息
    private List<PriceBean> price;
    //充电枪编号
    private String connector_id;
    //充电枪类型
    private int connector_type;
    //充电站名称
    private String station_name;
    //充电枪名称
    private String connector_name;
    //额定电压(单位V)
    private int voltage_upper_limits;
    /**
     * Sits with voltage_upper_limits under the rated-voltage note above, so both are whole volts
     * held as int.
     */
    private int voltage_lower_limits;
    //额定电流(单位A)
    private int reated_current;
    //功率
    private int power;
    // 充电状态
    private int status;
    // 车位状态
    private int park_status;
    // 地锁状态
    private int lock_status;
    /**
     * Kept as an int here, while ChargePileListBean stores a field of the same name as a String.
     */
    private int sum_period;

    public String getConnector_id() {
        return connector_id;
    }

    public String getConnector_name() {
        return connector_name;
    }

    public int getConnector_type() {
        return connector_type;
    }

    public String getEquipment_id() {
        return equipment_id;
    }

    public int getEquipment_type() {
        return equipment_type;
    }

    public int getLock_status() {
        return lock_status;
    }

    public String getPark_no() {
        return park_no;
    }

    public int getPark_status() {
        return park_status;
    }

    public int getPower() {
        return power;
    }

    /**
     * Returns the stored reference itself, which may be null, not a copy.
     */
    public List<PriceBean> getPrice() {
        return price;
    }

    public int getReated_current() {
        return reated_current;
    }

    public String getStation_name() {
        return station_name;
    }

    public int getStatus() {
        return status;
    }

    public int getSum_period() {
        return sum_period;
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

    public void setEquipment_id(String equipment_id) {
        this.equipment_id = equipment_id;
    }

    public void setEquipment_type(int equipment_type) {
        this.equipment_type = equipment_type;
    }

    public void setLock_status(int lock_status) {
        this.lock_status = lock_status;
    }

    public void setPark_no(String park_no) {
        this.park_no = park_no;
    }

    public void setPark_status(int park_status) {
        this.park_status = park_status;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setPrice(List<PriceBean> price) {
        this.price = price;
    }

    public void setReated_current(int reated_current) {
        this.reated_current = reated_current;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSum_period(int sum_period) {
        this.sum_period = sum_period;
    }

    public void setVoltage_lower_limits(int voltage_lower_limits) {
        this.voltage_lower_limits = voltage_lower_limits;
    }

    public void setVoltage_upper_limits(int voltage_upper_limits) {
        this.voltage_upper_limits = voltage_upper_limits;
    }

    /**
     * One price entry pairs an electricity unit price and a service unit price with the start_time
     * it applies from. The list holding these keeps whatever order it was given, since nothing
     * here sorts it.
     */
    public static class PriceBean {

        //电费单价(单位：元/kWh)
        private double elec_price;
        //服务费单价(单位：元/kWh)
        private double service_price;
        //开始时间
        private String start_time;

        public double getElec_price() {
            return elec_price;
        }

        public double getService_price() {
            return service_price;
        }

        /**
         * start_time is kept as the raw String and is never parsed, so any time comparison is up
         * to the caller.
         */
        public String getStart_time() {
            return start_time;
        }

        public void setElec_price(double elec_price) {
            this.elec_price = elec_price;
        }

        public void setService_price(double service_price) {
            this.service_price = service_price;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }
    }
}
