/*
 * One charging order, with amounts held as doubles and times held as longs.
 */
package com.telvator.yixingqd.model.bean;

import java.io.Serializable;

/**
 * Java serialization writes every field here, since none is transient.
 */
public class ChargeOrder implements Serializable {

    public String order_stat;
    public String end_reason;
    public String equipment_id;
    public String sum_period;
    public String connector_id;//枪号码
    public int uin;
    public String order_id;//订单号
    public double total_power;//总电量
    public double elec_money;//电费
    public double service_money;//服务费
    public double total_money;//总费用
    public String station_name;//站名
    public int soc;//电量百分比
    public long start_time;
    public long end_time;
}
