/*
 * Receives either a parsed response or an error message text.
 */
package com.telvator.yixingqd.net;

public interface ResponseCallback<T> {
    void onResponse(T t);

    void onErrorResponse(String jsonString);
}
