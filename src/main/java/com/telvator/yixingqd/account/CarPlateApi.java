/*
 * Wraps three car-plate calls: query a user's plates, bind a new plate and delete one. Each method
 * builds a parameter map with an action name and the user's mobile, turns it into a signed URL
 * through UrlSigner, and sends an ApiRequest that parses the reply into PlateBean or CommonBean.
 * Results and errors go back by casting the given BaseCallback to PlateCallback, so callers must
 * pass a PlateCallback. The stored Context is shared by every request.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.PlateBean;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.PlateCallback;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * @Description: 车牌接口
 */

public class CarPlateApi<T> {

    /**
     * Passed into every ApiRequest this class builds.
     */
    private Context context;

    public CarPlateApi(Context context) {
        this.context = context;
    }

    /**
     * 查询车牌
     */
    public void queryPlates(String phone, final BaseCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "getcarnumbs");
        map.put("mobile", phone);
        // The query and delete calls sign against carInterUrl, while binding signs against
        // carLoginUrl.
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, map);

        Logger.logDebug("url:" + url);
        // The reply is parsed as PlateBean. Both outcomes cast callback to PlateCallback, so a
        // caller passing any other BaseCallback gets a ClassCastException when the reply arrives,
        // not when the call is made.
        BaseRequest request = new ApiRequest<PlateBean>(context, url, PlateBean.class, new ResponseCallback<PlateBean>() {
            @Override
            public void onResponse(PlateBean plateBean) {
                ((PlateCallback) callback).responsePlate(plateBean);
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                ((PlateCallback) callback).onGetPlateError(errorMsg);
            }
        });
        // Every call in this class shows the loading indicator and then sends right away; nothing
        // is queued or retried here.
        request.setShowLoading(true);
        request.send();
    }


    /**
     * 绑定车牌
     */
    public void addPlate(String username, String carNumber, String plateType,
                         final BaseCallback callback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "addcar");
        map.put("carnumber", carNumber);
        map.put("mobile", username);
        map.put("platetype", plateType);
        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, map);

        Logger.logDebug("url:" + url);
        // Success goes to responseBind. Failure is logged first and then passed to the general
        // onErrorResponse, not to onGetPlateError as in the query.
        BaseRequest request = new ApiRequest<CommonBean>(context, url, CommonBean.class, new ResponseCallback<CommonBean>() {
            @Override
            public void onResponse(CommonBean commonBean) {
                ((PlateCallback) callback).responseBind(commonBean);
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                Logger.logError("error:" + errorMsg);
                ((PlateCallback) callback).onErrorResponse(errorMsg);
            }
        });
        request.setShowLoading(true);
        request.send();
    }


    /**
     * 删除车牌
     */
    public void deletePlate(String username, int carId,
                            final BaseCallback callback) throws UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "delcarnumber");
        map.put("mobile", username);
        // The numeric plate id is sent as its decimal string; for example 42 becomes "42".
        map.put("plateid", String.valueOf(carId));
        String url = UrlSigner.buildSignedUrl(ApiUrls.carInterUrl, map);

        Logger.logDebug("url:" + url);
        // Deletion reports through the same responseBind and onErrorResponse as binding, so a
        // callback that handles both must track which call it made.
        BaseRequest request = new ApiRequest<CommonBean>(context, url, CommonBean.class, new ResponseCallback<CommonBean>() {
            @Override
            public void onResponse(CommonBean commonBean) {
                ((PlateCallback) callback).responseBind(commonBean);
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                ((PlateCallback) callback).onErrorResponse(errorMsg);
            }
        });
        request.setShowLoading(true);
        request.send();
    }


}
