/*
 * Callback for paying by account balance: a result of type T, or an error text.
 */
package com.telvator.yixingqd.presenter;

public interface PaymentCallback<T> extends BaseCallback{
    void responsePayByBalance(T response);

    void responsePayByBalanceError(String errorInfo);
}
