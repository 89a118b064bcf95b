/*
 * Callback with paired success and error methods, one pair for a date card query and one for a
 * date card order.
 */
package com.telvator.yixingqd.presenter;

public interface DateCardCallback<T> extends BaseCallback{
    void responseDateCard(T response);
    void onErrorResponse(String errorInfo);

    void responseDateCardOrder(T response);
    void onOrderErrorResponse(String errorInfo);
}
