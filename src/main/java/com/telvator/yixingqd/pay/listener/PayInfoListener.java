package com.telvator.yixingqd.pay.listener;

/**
 * Progress of the prepay request that PayManager sends to the backend before a wallet payment.
 */
public interface PayInfoListener {

    void onPayInfoRequetStart();

    /**
     * Gets the prepay answer (JSON text) that is handed on to the wallet SDK.
     */
    void onPayInfoRequstSuccess(String payInfo);

    void onPayInfoRequestFailure();
}
