/*
 * Sends account requests (verification code, password reset and login) to one server endpoint.
 * Each method fills a parameter map whose action entry picks the operation, hashes any password
 * with Md5Utils.md5, signs the endpoint URL with those parameters through UrlSigner, and sends an
 * ApiRequest that shows a loading indicator. Parsed results and error strings come back through a
 * ResponseCallback and are forwarded to the caller's callback. That callback is cast to
 * RegisterCallback, so callers must pass that type or a ClassCastException is thrown when a
 * response arrives.
 */
package com.telvator.yixingqd.account;

import android.content.Context;

import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.util.Md5Utils;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.net.ApiRequest;
import com.telvator.yixingqd.net.BaseRequest;
import com.telvator.yixingqd.net.ResponseCallback;
import com.telvator.yixingqd.net.UrlSigner;
import com.telvator.yixingqd.presenter.BaseCallback;
import com.telvator.yixingqd.presenter.RegisterCallback;

import java.util.HashMap;

/**
 * 用户管理服务
 *
 */
public class AccountService {

    /**
     * Handed to every ApiRequest this service builds; set once in the constructor.
     */
    private Context context;

    public AccountService(Context context) {
        this.context = context;
    }

    /**
     * 获取验证码
     *
     * @param mobile
     * @param mode
     * @param callback
     */
    public void requestVerCode(String mobile, String mode,
                               final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "sendverification");
        params.put("mobile", mobile);
        // mode is passed through unchanged; this class puts no limit on its values.
        params.put("mode", mode);

        ResponseCallback<CommonBean> responseCallback = new ResponseCallback<CommonBean>() {
            @Override
            public void onResponse(CommonBean commonBean) {
                // A null bean is dropped: neither responseVerCode nor onErrorResponse is called,
                // so the caller gets no reply.
                if (commonBean != null) {
                    ((RegisterCallback) callback)
                            .responseVerCode(commonBean);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                ((RegisterCallback) callback).onErrorResponse(error);
            }
        };
        // Signed only after every parameter is in the map, so all of them go to the signer.
        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        Logger.logError("url:" + url);
        BaseRequest request = new ApiRequest<CommonBean>(context,
                url, CommonBean.class, responseCallback);
        request.setShowLoading(true);
        request.send();
    }

    /**
     * 忘记密码
     *
     * @param mobile
     * @param code
     * @param pwd
     * @param callback
     */
    public void forgetPassword(String mobile, String code, String pwd,
                               final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "forgetpass");
        params.put("mobile", mobile);
        // The server receives only the MD5 of the new password, matching how login sends its
        // password.
        params.put("password", Md5Utils.md5(pwd));
        params.put("code", code);

        ResponseCallback<UserInfo> responseCallback = new ResponseCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
                // A successful reset reports through responseRegisterInfo, the same hook login
                // uses, so the caller sees both as a user-info result.
                if (userInfo != null) {
                    ((RegisterCallback) callback).responseRegisterInfo(userInfo);
                }
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("error:" + error);
                ((RegisterCallback) callback).onErrorResponse(error);
            }
        };

        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        BaseRequest request = new ApiRequest<UserInfo>(context, url,
                UserInfo.class, responseCallback);
        request.setShowLoading(true);
        request.send();
    }

    /**
     * @param mobile
     * @param code     验证码
     * @param password
     * @param callback
     */
    public void login(String mobile, String code, String password,
                      final BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("mobile", mobile);
        params.put("password", Md5Utils.md5(password));
        params.put("code", code);
        params.put("client_type", "0");

        ResponseCallback<UserInfo> responseCallback = new ResponseCallback<UserInfo>() {
            // There is no null check here, unlike the other two methods: a null UserInfo reaches
            // responseRegisterInfo, which must cope with it.
            @Override
            public void onResponse(UserInfo userInfo) {
                ((RegisterCallback) callback).responseRegisterInfo(userInfo);
            }

            @Override
            public void onErrorResponse(String error) {
                Logger.logError("error:" + error);
                ((RegisterCallback) callback).onErrorResponse(error);
            }
        };

        String url = UrlSigner.buildSignedUrl(ApiUrls.carLoginUrl, params);
        Logger.logError("url:" + ApiUrls.carLoginUrl);
        BaseRequest request = new ApiRequest<UserInfo>(context, url,
                UserInfo.class, responseCallback);
        request.setShowLoading(true);
        request.send();
    }

}
