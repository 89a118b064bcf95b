/*
 * Sends a login with mobile and password through a LoginApi built from the context. The outcome
 * goes to the callback fixed at construction, not to a return value.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.LoginApi;

public class PairRequest implements RequestHandler{
    private LoginApi service;
    private final BaseCallback callback;

    public PairRequest(Context context,BaseCallback callback){
        service = new LoginApi(context);
        this.callback = callback;
    }

    public <T> void login(String mobile, String password){
        service.login(mobile,password,callback);
    }
}
