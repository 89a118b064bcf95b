/*
 * Single-method contract that PaymentLauncher.start calls to begin a payment.
 */
package com.telvator.yixingqd.pay.payway.channel;

public interface Payment {

    void pay();


}
