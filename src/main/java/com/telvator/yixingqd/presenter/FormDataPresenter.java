package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.AccountService;

/**
 * Forwards login, password reset and verification-code requests to AccountService. All results go
 * to the one callback given here.
 */
public class FormDataPresenter implements RequestHandler {
    private AccountService loader;
    private final BaseCallback callback;

    public FormDataPresenter(Context context, BaseCallback callback) {
        loader = new AccountService(context);
        this.callback = callback;
    }

    public <T> void submitForm(String mobile, String password, String pingCode) {
        loader.login(mobile, password, pingCode, callback);
    }

    public <T> void submitUpdate(String plalesTermId, String orderId, String mobile) {
        loader.forgetPassword(plalesTermId, orderId, mobile, callback);
    }

    public <T> void fetchList(String plateTermId,String orderId){
        loader.requestVerCode(plateTermId,orderId,callback);
    }
}
