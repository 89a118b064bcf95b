/*
 * Pairs a type string with announce_url. The accessors expose announce_url under the name url:
 * getUrl reads it and setUrl writes it.
 */
package com.telvator.yixingqd.model.bean;

public class MessageNoticeBean {
    private String type;
    //该状态对应的url地址
    private String announce_url;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return announce_url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.announce_url = url;
    }
}
