/*
 * Asks a BillApi, created from the context, for one user's account detail. The answer arrives at
 * the callback given to the constructor.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.BillApi;

public class SingleRequest implements RequestHandler {
    private BillApi service;
    private final BaseCallback callback;

    public SingleRequest(Context context,BaseCallback callback){
        service = new BillApi(context);
        this.callback = callback;
    }

    public <T> void queryAccountDetail(String uin){
        service.queryAccountDetail(uin,callback);
    }
}
