/*
 * Callback that receives an account balance result of type T, or an error text.
 */
package com.telvator.yixingqd.presenter;

public interface AccountBalanceCallback<T> extends BaseCallback{
    void responseAccountBalance(T response);

    void onErrorResponse(String errorInfo);
}
