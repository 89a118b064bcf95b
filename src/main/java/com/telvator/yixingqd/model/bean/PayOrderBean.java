package com.telvator.yixingqd.model.bean;

/**
 * Plain order reply: return_code ("1", "SUCCESS", "FAIL" ...) and the message to show.
 */
public class PayOrderBean {
    private String return_code;
    private String return_msg;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }
}
