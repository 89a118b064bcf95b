/*
 * Forwards plate list, add and delete calls to CarPlateApi, and every result goes to the callback
 * given at construction.
 */
package com.telvator.yixingqd.presenter;

import android.content.Context;

import com.telvator.yixingqd.account.CarPlateApi;

import java.io.UnsupportedEncodingException;

public class SimpleDataPresenter implements RequestHandler {
    private final BaseCallback callback;
    private CarPlateApi loader;

    public SimpleDataPresenter(Context context, BaseCallback callback) {
        loader = new CarPlateApi<>(context);
        this.callback = callback;
    }

    public <T> void queryPlates(String mobile) {
        loader.queryPlates(mobile, callback);
    }

    public <T> void addPlate(String mobile, String carNumber, String plateType) {
        loader.addPlate(mobile, carNumber, plateType, callback);
    }

    public <T> void deletePlate(String mobile, int carId) {
        try {
            loader.deletePlate(mobile, carId, callback);
        } catch (UnsupportedEncodingException e) {
            // An UnsupportedEncodingException from deletePlate is printed and swallowed, so the
            // caller sees no exception.
            e.printStackTrace();
        }
    }
}
