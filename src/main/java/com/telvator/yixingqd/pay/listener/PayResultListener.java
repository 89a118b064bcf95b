package com.telvator.yixingqd.pay.listener;

import com.telvator.yixingqd.pay.type.PayChannel;

/**
 * Outcome of a wallet payment. A success only means the wallet says so; screens then poll the
 * backend (getMyInfo) for the booked result.
 */
public interface PayResultListener {

    void onPaySuccess(PayChannel payChannel, String result);

    /**
     * errCode is the wallet's code: -7 WeChat not installed, -5 WeChat too old, -4 denied,
     * -1 general error, Alipay 8000/6002/6004/6005.
     */
    void onPayFailure(PayChannel payChannel, int errCode);

    void onPayCancel(PayChannel payChannel);
}
