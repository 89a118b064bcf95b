/*
 * Wraps a list of Invoice objects with ret and msg strings. The list is kept by reference and is
 * null until setData is called.
 */
package com.telvator.yixingqd.model.bean;

import java.util.List;

public class InvoiceHistoryBean {

    private List<Invoice> data;
    private String msg;
    private String ret;

    public List<Invoice> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getRet() {
        return ret;
    }

    public void setData(List<Invoice> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
