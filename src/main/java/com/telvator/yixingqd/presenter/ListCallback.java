package com.telvator.yixingqd.presenter;

/**
 * Callback with separate methods for the first load, refresh, other results and errors.
 */
public interface ListCallback<T> extends BaseCallback{
    void responseResult(T response);

    void responseRefresh(T response);

    void onErrorResponse(String errorInfo);

    void responseOtherResult(T response);
}
