/*
 * Wraps a list of charging orders with a result code and a message. Here the result code is a
 * String, while ChargeOrderDetail keeps it as an int.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class ChargeOrderResponse {

    /**
     * Kept as text, so any check on its value is a string comparison rather than a numeric one.
     */
    private String ret;
    private String msg;
    private List<ChargeOrder> data;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ChargeOrder> getData() {
        return data;
    }

    public void setData(List<ChargeOrder> data) {
        this.data = data;
    }


}
