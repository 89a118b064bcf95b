/*
 * Stores the host activity, the raw payInfo string and the result callback that AlipayPayment and
 * WechatPayment read directly when paying; subclasses only add pay().
 */
package com.telvator.yixingqd.pay.payway.channel;

import com.telvator.yixingqd.pay.HostActivity;
import com.telvator.yixingqd.pay.PayManager;

public abstract class BasePayment implements Payment {

    protected HostActivity activity;
    protected String payInfo;
    protected PayManager.PayCallback callback;

    public BasePayment(HostActivity activity, String payInfo, PayManager.PayCallback callback) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.callback = callback;
    }


}
