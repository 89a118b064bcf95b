/*
 * Wraps a msg, a string ret and a single MessageRequest.MessageBean as data, with plain getters
 * and setters, reusing MessageRequest's nested bean for the data instead of declaring its own.
 */
package com.telvator.yixingqd.model.bean.parkRule;

import com.telvator.yixingqd.model.bean.MessageRequest;

public class MessageDetailResponse {

    private String msg;
    private String ret;
    private MessageRequest.MessageBean data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public MessageRequest.MessageBean getData() {
        return data;
    }

    public void setData(MessageRequest.MessageBean data) {
        this.data = data;
    }

}
