/*
 * Forwards login, password reset and verification-code requests to AccountService, and every
 * result goes to the single callback given at construction.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.AccountService;

public class FormDataPresenter implements RequestHandler {
    private AccountService loader;
    /**
     * Results of all three calls arrive on this one object, so its handler has to tell them apart.
     */
    private final BaseCallback callback;

    public FormDataPresenter(Context context, BaseCallback callback) {
        loader = new AccountService(context);
        this.callback = callback;
    }

    public <T> void login(String mobile, String code, String password) {
        loader.login(mobile, code, password, callback);
    }

    public <T> void forgetPassword(String mobile, String code, String password) {
        loader.forgetPassword(mobile, code, password, callback);
    }

    public <T> void requestVerCode(String mobile,String mode){
        loader.requestVerCode(mobile,mode,callback);
    }
}
