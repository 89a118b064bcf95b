/*
 * Builds signed, paged queries for unpaid parking records and sends them without a loading
 * indicator. The records can be looked up by user id or by a URL-encoded plate number. Each query
 * puts an action name, the filter, the page number and a fixed page size of 10 into a map, and
 * signs it into a URL on the park payment endpoint. The response handler casts the caller's
 * BaseCallback to ListCallback. Page 1 results go to a first-page method and every other page to
 * responseNextPage, so callers must pass a ListCallback and count pages from 1.
 */
package com.telvator.yixingqd.account;

import android.content.Context;
import android.text.TextUtils;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.ArrearageResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.ListCallback;
import com.telvator.yixingqd.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class ArrearageApi<T> {

    private Context context;

    public ArrearageApi(Context context) {
        this.context = context;
    }

    /**
     * The uin is sent as the uid parameter. The callback must be a ListCallback, or the cast in
     * either handler throws ClassCastException when the response arrives.
     */
    public void queryArrears(String uin, int page, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "supplement");
        params.put("uid", uin);
        params.put("page", String.valueOf(page));
        params.put("size", "10");

        String url = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, ArrearageResponse.class,
                new ResponseCallback<ArrearageResponse>() {
                    @Override
                    public void onResponse(ArrearageResponse response) {
                        // A null parsed response reaches no callback method, so in that case the
                        // caller hears neither success nor error.
                        if (response != null) {
                            // Only page 1 goes to responseResult. Any other value, for example 2
                            // or 0, goes to responseNextPage.
                            if (page == 1) {
                                ((ListCallback) callback).responseResult(response);
                            } else {
                                ((ListCallback) callback).responseNextPage(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ListCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(false);
        request.send();
    }

    public void queryArrearsByCarNumber(String carNumber, int page, final BaseCallback callback) {
        try {

            // The plate is percent-encoded as UTF-8 before it goes into the map. A null or empty
            // plate is put into the map unchanged.
            if (!TextUtils.isEmpty(carNumber))
                carNumber = URLEncoder.encode(carNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch does not run in practice. If
            // it did, the plate would be sent unencoded.
            e.printStackTrace();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "supplementByCarnumber");
        params.put("car_number", carNumber);
        params.put("page", String.valueOf(page));
        params.put("size", "10");

        String url = UrlSigner.buildSignedUrl(ApiUrls.parkPaymentUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, ArrearageResponse.class,
                new ResponseCallback<ArrearageResponse>() {
                    @Override
                    public void onResponse(ArrearageResponse response) {
                        if (response != null) {
                            // Unlike queryArrears, a first page of plate results goes to
                            // responsePlateFirstPage, so the caller can tell a plate search from a
                            // user-id search.
                            if (page == 1) {
                                ((ListCallback) callback).responsePlateFirstPage(response);
                            } else {
                                ((ListCallback) callback).responseNextPage(response);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((ListCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(false);
        request.send();
    }

}
