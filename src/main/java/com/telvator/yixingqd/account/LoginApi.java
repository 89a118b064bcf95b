/*
 * Logs a user in with a mobile number and the MD5 hash of the password against the login endpoint,
 * with the loading indicator shown. The parsed UserInfo goes to a LoginCallback, and errors are
 * logged and forwarded to the same callback.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.LoginCallback;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.Md5Utils;

import java.util.HashMap;

public class LoginApi<T> {

    private Context context;

    public LoginApi(Context context) {
        this.context = context;
    }

    public void login(String mobile, String password, final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("mobile", mobile);
        // Only the Md5Utils hash of the password is put into the map, so the plain text never
        // becomes part of the signed URL.
        params.put("password", Md5Utils.encode(password));
        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        // the signed url carries the password hash, so only the endpoint is logged
        Logger.logDebug("url:" + ApiUrls.carLoginUrl);

        BaseRequest request = new ApiRequest<>(context, url, UserInfo.class,
                new ResponseCallback<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo response) {
                        // A null UserInfo triggers no callback, so the caller gets neither success
                        // nor error.
                        if (response != null) {
                            ((LoginCallback) callback).responseLoginInfo(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(String errorContent) {
                        // The callback must be a LoginCallback, or this cast and the one on
                        // success throw ClassCastException.
                        Logger.logError("error:" + errorContent);
                        ((LoginCallback) callback).onErrorResponse(errorContent);
                    }
                }
        );

        request.setShowLoading(true);
        request.send();
    }

}
