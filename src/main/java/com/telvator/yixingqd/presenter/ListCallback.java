package com.telvator.yixingqd.presenter;

/**
 * Callback with separate methods for the first page, later pages, the first page of the by-plate
 * query and errors.
 */
public interface ListCallback<T> extends BaseCallback{
    void responseResult(T response);

    void responseNextPage(T response);

    void onErrorResponse(String errorInfo);

    void responsePlateFirstPage(T response);
}
