package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.CarPlateApi;

import java.io.UnsupportedEncodingException;

/**
 * Forwards plate-list operations to CarPlateApi. Results go to the callback given at construction.
 */
public class SimpleDataPresenter implements RequestHandler {
    private final BaseCallback callback;
    private CarPlateApi loader;

    public SimpleDataPresenter(Context context, BaseCallback callback) {
        loader = new CarPlateApi<>(context);
        this.callback = callback;
    }

    public <T> void loadData(String mobile) {
        loader.queryPlates(mobile, callback);
    }

    /**
     * The String named callback is a request argument. Results still go to the field
     * this.callback.
     */
    public <T> void loadDataWithParams(String mobile, String orderId, String callback) {
        loader.addPlate(mobile, orderId, callback, this.callback);
    }

    public <T> void loadDataPage(String mobile, int page) {
        try {
            loader.deletePlate(mobile, page, callback);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
