/*
 * Holds one Payment and calls its pay() on start(); with a null payment, start does nothing.
 */
package com.telvator.yixingqd.pay.payway.channel;

public class PaymentLauncher {

    private Payment payment;

    public PaymentLauncher(Payment payment){
        this.payment= payment;
    }

    public void start(){
        if (payment != null) {
            payment.pay();
        }
    }
}
