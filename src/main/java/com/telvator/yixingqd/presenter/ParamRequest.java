/*
 * Queries arrears one page at a time, either by user id or by car number, through an ArrearageApi
 * created from the context. Both methods pass the page number through unchanged and report to the
 * callback given at construction.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.ArrearageApi;

public class ParamRequest implements RequestHandler {
    private ArrearageApi service;
    private final BaseCallback callback;

    public ParamRequest(Context context,BaseCallback callback){
        service = new ArrearageApi(context);
        this.callback = callback;
    }

    public <T> void queryArrears(String uin,int page){
        service.queryArrears(uin,page,callback);
    }

    public <T> void queryArrearsByCarNumber(String carNumber,int page){
        service.queryArrearsByCarNumber(carNumber,page,callback);
    }
}
