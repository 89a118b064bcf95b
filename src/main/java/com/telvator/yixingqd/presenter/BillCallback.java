/*
 * Callback that receives a bill query's BillResponse, or an error text instead.
 */
package com.telvator.yixingqd.presenter;

import com.telvator.yixingqd.model.bean.BillResponse;

public interface BillCallback<T> extends BaseCallback{
    void responseBill(BillResponse response);
    void onErrorResponse(String errorInfo);
}
