package com.telvator.yixingqd.pay.type;

/**
 * How an order is paid. value is the "payway" number sent to parkcardorder.do; it follows the
 * payment popups' radio order: 1 balance, 2 WeChat Pay, 3 Alipay.
 */
public enum PayChannel {
    Balance(1),
    WechatPay(2),
    ALiPay(3);

    public final int value;

    PayChannel(int value) {
        this.value = value;
    }
}
