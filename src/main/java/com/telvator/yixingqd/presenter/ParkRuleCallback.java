/*
 * Callback that receives a park rule result of type T, or an error text.
 */
package com.telvator.yixingqd.presenter;

public interface ParkRuleCallback<T> extends BaseCallback{
    void responseParkRule(T response);

    void onParkRuleError(String errorInfo);
}
