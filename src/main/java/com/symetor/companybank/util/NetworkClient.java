/*
 * Builds the bank's POST requests, runs them on the shared ClientSetup client and reports every
 * outcome to a NetworkCallback on the main thread. sendRequest turns the SecurityReqBody into a
 * name=value string with toQuery, encrypts it, then adds it to a form with the BaseReq fields.
 * uploadFile sends a multipart form with the file and any stored cookies. Both end in execute,
 * which enqueues the call; success and fail both post through mainHandler.
 */
package com.symetor.companybank.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sdk.core.log.LogUtils;
import com.sdk.core.network.callback.NetworkCallback;
import com.symetor.companybank.config.ServerConfig;
import com.symetor.companybank.entity.BaseReq;
import com.symetor.companybank.entity.SecurityReqBody;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the bank's requests. A request is POSTed as a form to ServerConfig.baseUrl + path: the
 * plain parameters of the BaseReq plus "ccbParam", the SecurityReqBody encrypted by CryptoUtils.
 * When the message cannot be encrypted nothing is sent and the callback gets onFailure. Answers
 * reach the callback on the main thread.
 */
public class NetworkClient {
    private static NetworkClient instance;
    /**
     * Bound to the main looper so OkHttp's worker-thread results reach the callbacks on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetworkClient getInstance() {
        if (instance == null) {
            instance = new NetworkClient();
        }
        return instance;
    }

    public void sendRequest(Context context, String path, BaseReq req, SecurityReqBody body, NetworkCallback callback) {
        // Encryption runs before anything else is built, so a failed encryption costs no network
        // call.
        String encrypted = CryptoUtils.encrypt(context, toQuery(ObjectUtils.toFieldMap(body)));
        if (TextUtils.isEmpty(encrypted)) {
            LogUtils.log("报文加密失败，请求未发送");
            fail(callback, "报文加密失败");
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        Map<String, String> params = ObjectUtils.toFieldMap(req);
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        form.add("ccbParam", encrypted);
        Request request = new Request.Builder().url(ServerConfig.baseUrl + path).post(form.build()).build();
        execute(request, callback);
    }

    /**
     * Here uri is the full address, not a path under ServerConfig.baseUrl, and nothing is
     * encrypted.
     */
    public void uploadFile(CookieStore store, String uri, File file, BaseReq req, NetworkCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, String> params = ObjectUtils.toFieldMap(req);
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request.Builder request = new Request.Builder().url(uri).post(body.build());
        if (store != null && !store.getCookies().isEmpty()) {
            // Joins the stored cookies into one header: for example, sid=abc and lang=zh give
            // "sid=abc; lang=zh". With no store or an empty one, no Cookie header is sent.
            StringBuilder cookies = new StringBuilder();
            for (Cookie cookie : store.getCookies()) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie.getName()).append('=').append(cookie.getValue());
            }
            request.header("Cookie", cookies.toString());
        }
        execute(request.build(), callback);
    }

    private void execute(Request request, final NetworkCallback callback) {
        ClientSetup.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String text;
                try {
                    // string() reads the whole body on OkHttp's worker thread. A read error goes
                    // to fail like a network error, and a missing body counts as empty text.
                    text = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    fail(callback, e.getMessage());
                    return;
                }
                // A non-2xx status fails with only the code, for example "HTTP 500"; the body text
                // already read is dropped.
                if (!response.isSuccessful()) {
                    fail(callback, "HTTP " + response.code());
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(text);
                    }
                });
            }
        });
    }

    private void fail(final NetworkCallback callback, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Joins the entries as key=value with '&', without URL encoding and in the map's iteration
     * order: for example, a=1 and b=2 give "a=1&b=2". An empty map gives an empty string.
     */
    private static String toQuery(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
