/*
 * Callback for a price result or a calculation error; unlike the other callbacks here, it does not
 * extend BaseCallback.
 */
package com.telvator.yixingqd.presenter;

public interface PriceCallback<T> {
    void onResponsePrice(T response);

    void onResponseCalculateError(String errorInfo);
}
