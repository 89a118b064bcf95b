/*
 * Builds a GET request whose JSON body is parsed into the given class, with an 8-second timeout
 * and no retries, and lets callers change that timeout.
 */
package com.telvator.yixingqd.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;

public class ApiRequest<T> extends BaseRequest<T> {

    public ApiRequest(Context context, String url, Class<T> clazz, ResponseCallback callback) {
        super(context, callback);
        request = new GsonRequest<T>(url, clazz, successListener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0F));
    }

    public void setTimeout(int timeoutMs) {
        if (request != null) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0F));
        }
    }
}
