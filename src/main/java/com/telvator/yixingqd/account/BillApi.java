/*
 * Fetches account detail for a user from the car owner endpoint and hands the parsed BillResponse
 * to a BillCallback. The parameters are signed into the URL by UrlSigner, and the request runs
 * without a loading indicator. Errors are logged and then forwarded to the same callback.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.BillResponse;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.BillCallback;
import com.telvator.yixingqd.util.Logger;

import java.util.HashMap;

public class BillApi<T> {

    private Context context;

    public BillApi(Context context) {
        this.context = context;
    }

    /**
     * The uin argument goes out as the mobile parameter. The callback must be a BillCallback, or
     * both handlers throw ClassCastException.
     */
    public void queryAccountDetail(String uin, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "accountdetail");
        params.put("mobile", uin);
        String url = UrlSigner.buildSignedUrl(ApiUrls.carOwnerUrl, params);

        BaseRequest request = new ApiRequest<>(context, url, BillResponse.class,
                new ResponseCallback<BillResponse>() {
                    @Override
                    public void onResponse(BillResponse response) {
                        // A null parsed response is dropped without any callback.
                        if (response != null) {
                            ((BillCallback) callback).responseBill(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        Logger.logError("error:" + errorContent);
                        ((BillCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(false);
        request.send();
    }

}
