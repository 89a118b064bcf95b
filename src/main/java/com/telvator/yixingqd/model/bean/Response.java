package com.telvator.yixingqd.model.bean;

/**
 * Generic server reply: ret and the message to show. The success value of ret depends on the
 * action. getThirdPartyInfo fills authId and park_uuid instead.
 */
public class Response {
    public int ret;
    public String msg;
    public String authId;
    public String park_uuid;
}
