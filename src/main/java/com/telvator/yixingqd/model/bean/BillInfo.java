/*
 * One bill record as public fields, with the amount held as text rather than a number.
 */
package com.telvator.yixingqd.model.bean;

public class BillInfo {
    public String pay_name;
    public int type;
    /**
     * A String, so any arithmetic on the amount needs parsing first.
     */
    public String amount;
    public String pay_type;
    public String create_time;
    public String remark;
}
