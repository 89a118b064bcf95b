/*
 * Sends two signed requests with a loading indicator: remaining parking cards of a given type for
 * a car at a company, and a check of a card order over a time span. The caller passes the result
 * class, so one method body can parse into any bean. Each result goes unchecked to a
 * DateCardCallback method, including a null one. Both methods read the user id from the
 * TransportConfig singleton at call time, not from an argument.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.DateCardCallback;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class ParkingCardApi<T> {

    private Context context;

    public ParkingCardApi(Context context) {
        this.context = context;
    }

    /**
     * clazz must match the T the instance was created with. The callback must be a
     * DateCardCallback, or the casts throw.
     */
    public void queryRemainingParkingCard(int dateCardType, int comId, String carNumber, final BaseCallback callback, Class<T> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "getRemainingParkingCardNew");
        params.put("cardtype", String.valueOf(dateCardType));
        params.put("uid", TransportConfig.getInstance(context).getUid());
        params.put("carNumber", carNumber);
        params.put("comid", String.valueOf(comId));
        // This query goes to parkUrlAlt, while checkCardOrder posts to orderInfoUrl.
        String url = UrlSigner.buildSignedUrl(ApiUrls.parkUrlAlt, params);
        Logger.logDebug("url:" + url);

        BaseRequest request = new ApiRequest<>(context, url, clazz,
                new ResponseCallback<T>() {

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((DateCardCallback) callback).onErrorResponse(errorContent);
                    }

                    @Override
                    public void onResponse(T response) {
                        ((DateCardCallback) callback).responseDateCard(response);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();
    }

    /**
     * E is a method-level type, independent of T, so one instance can parse order checks into a
     * different class than card queries. startTime and endTime are sent as decimal long values,
     * and serial is sent as submitType.
     */
    public <E> void checkCardOrder(long startTime, long endTime, String parkId, String carNumber, int dateCardType, int serial, final BaseCallback callback, Class<E> clazz) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "checkOrderNew");
        params.put("card_starttime", String.valueOf(startTime));
        params.put("card_endtime", String.valueOf(endTime));
        params.put("carNumber", carNumber);
        params.put("parkid", parkId);
        params.put("cardtype", String.valueOf(dateCardType));
        params.put("submitType", String.valueOf(serial));
        params.put("uid", TransportConfig.getInstance(context).getUid());
        String url = UrlSigner.buildSignedUrl(ApiUrls.orderInfoUrl, params);
        Logger.logDebug("url:" + url);

        BaseRequest request = new ApiRequest<>(context, url, clazz,
                new ResponseCallback<E>() {

                    @Override
                    public void onErrorResponse(String errorContent) {
                        // Order-check errors go to onOrderErrorResponse, separate from the
                        // onErrorResponse used by the card query, so the caller can tell which
                        // request failed.
                        Logger.logError("error:" + errorContent);
                        ((DateCardCallback) callback).onOrderErrorResponse(errorContent);
                    }

                    @Override
                    public void onResponse(E response) {
                        ((DateCardCallback) callback).responseDateCardOrder(response);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();
    }
}
