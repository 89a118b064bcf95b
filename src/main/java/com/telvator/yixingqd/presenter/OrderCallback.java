/*
 * Callback that receives an order result of type T, or an error text.
 */
package com.telvator.yixingqd.presenter;

public interface OrderCallback<T>extends BaseCallback {
    void responseOrderResult(T response);

    void responseOrderError(String errorInfo);
}
