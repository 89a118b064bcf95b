/*
 * Holds four strings, ret, msg, orderId and chargecode, with plain getters and setters and no
 * other logic. Since ret is a String, a check on it has to be a string comparison rather than a
 * numeric one.
 */
package com.telvator.yixingqd.model.bean;

public class ChargeSwitchResponse {
    private String ret;
    private String msg;
    private String orderId;
    private String chargecode;

    public String getChargecode() {
        return chargecode;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRet() {
        return ret;
    }

    public void setChargecode(String chargecode) {
        this.chargecode = chargecode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
