/*
 * Routes app requests to the shared NetworkClient singleton. sendRequest first initialises
 * ClientSetup with the caller's context, then sends using the blank path from ServerConfig.
 * uploadFile builds a full URL from the configured base URL and the entity's ACTION, then passes
 * the caller's cookie store along. Neither returns a result; outcomes arrive through the supplied
 * NetworkCallback.
 */
package com.symetor.companybank.request;

import android.content.Context;

import com.sdk.core.network.callback.NetworkCallback;

import com.symetor.companybank.config.ServerConfig;
import com.symetor.companybank.entity.BaseReq;
import com.symetor.companybank.entity.FileUploadEntity;
import com.symetor.companybank.entity.SecurityReqBody;
import com.symetor.companybank.util.ClientSetup;
import com.symetor.companybank.util.NetworkClient;

import java.io.File;

import org.apache.http.client.CookieStore;

public class RequestSender {
    private static RequestSender instance;

    /**
     * Creates the single instance on first use and returns that same object afterwards.
     */
    public static RequestSender getInstance() {
        if (instance == null)
            instance = new RequestSender();
        return instance;
    }

    public void sendRequest(final Context context, BaseReq mEDSService, SecurityReqBody securityReqBody, NetworkCallback netWorkCallBack) {
        ClientSetup.getInstance().init(context);
        NetworkClient.getInstance().sendRequest(context, ServerConfig.blankPath, mEDSService,
                securityReqBody, netWorkCallBack);
    }

    public void uploadFile(CookieStore store, File mFile, BaseReq mEDSService, NetworkCallback netWorkCallBack) {
            // The cast requires mEDSService to be a FileUploadEntity; any other BaseReq throws
            // ClassCastException before anything is sent.
            String serviceUri = ServerConfig.baseUrl + ((FileUploadEntity) mEDSService).ACTION;
        NetworkClient.getInstance().uploadFile(store, serviceUri, mFile, mEDSService,
                netWorkCallBack);
    }
}
