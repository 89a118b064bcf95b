/*
 * Generic callback that receives one result of type T, or an error text.
 */
package com.telvator.yixingqd.presenter;

public interface ResultCallback<T> extends BaseCallback{
    void responseResult(T response);
    void onErrorResponse(String errorInfo);
}
