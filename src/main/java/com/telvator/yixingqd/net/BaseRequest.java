/*
 * Wraps a Volley request that a subclass builds and sends it through the shared RequestManager
 * queue, optionally showing a loading dialog while it runs. Both Volley listeners close that
 * dialog first, then pass the parsed result or the error message to the ResponseCallback. The
 * error path can also show a toast chosen by the error type. Call setShowLoading before sending,
 * because the dialog is only shown at send time and only closed while the flag is still set.
 */
package com.telvator.yixingqd.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.h.dialog.LoadingDialog;

public class BaseRequest<T> {

    /**
     * Assigned by subclass constructors; cancel and sendRequest use it without a null check, so it
     * must be set before either is called.
     */
    protected Request request;
    protected Context context;
    protected ResponseCallback callback;
    private LoadingDialog loadingDialog;
    private boolean showLoading;
    /**
     * Set on each sendRequest call, and send passes false, so only sendRequest(true) produces
     * error toasts.
     */
    private boolean showError;

    public BaseRequest(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
        loadingDialog = new LoadingDialog(context);
    }

    public void send() {
        sendRequest(false);
    }

    public void cancel() {
        if (!request.isCanceled()) {
            request.cancel();
        }
        if (showLoading && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Any non-null context is cast to Activity, so it has to be one; a finishing activity counts
     * as gone, which stops both sending and resource lookups.
     */
    protected boolean isContextGone() {
        return (context == null) || ((Activity) (context)).isFinishing();
    }

    public void sendRequest(boolean needError) {

        // Once the activity is finishing, nothing is queued and no dialog is shown, so neither
        // callback will fire.
        if (isContextGone()) return;

        this.showError = needError;
        if (showLoading) {
            loadingDialog.show();
        }

        RequestManager.getInstance(context).addToQueue(request);
    }

    protected Response.Listener<T> successListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            if (showLoading && loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (callback != null) {
                callback.onResponse(response);
            }
        }
    };
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (showLoading && loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (showError) {
                showErrorToast(error);
            }
            if (callback != null) {
                // The callback gets only the error's message text, not the VolleyError itself.
                callback.onErrorResponse(error.getMessage());
            }
        }
    };

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    protected void showErrorToast(VolleyError error) {
        String msg = null;
        // NoConnectionError is tested before NetworkError because Volley makes it a subclass of
        // NetworkError; swapping the two would hide the no-connection message.
        if (error instanceof NoConnectionError) {
            msg = getResString(R.string.network_no_connect);
        } else if (error instanceof NetworkError) {
            msg = getResString(R.string.network_error);
        } else if (error instanceof ParseError) {
            NetworkResponse response = error.networkResponse;
            // When a response body is present, it is shown as-is in its own toast and msg stays
            // null, so the final toast below is skipped.
            if (response != null) {
                //解析json出错，直接显示服务器返回的内容
                try {
                    String bodyEncoding = HttpHeaderParser.parseCharset(response.headers);
                    String result = new String(response.data, bodyEncoding);
                    Toast.makeText(TransportationApp.getContext(),
                            result,
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(TransportationApp.getContext(),
                            R.string.response_data_error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                msg = getResString(R.string.err_msg_parse_error);
            }
        } else if (error instanceof ServerError) {
            // The HTTP status code is passed as the format argument of the server-error message.
            msg = getResString(R.string.err_msg_server_error, error.networkResponse.statusCode);
        } else if (error instanceof TimeoutError) {
            msg = getResString(R.string.network_time_out_error);
        } else if (error instanceof AuthFailureError) {
            msg = getResString(R.string.err_msg_auth_failure);
        } else {
            msg = getResString(R.string.network_unknow_error);
        }
        // msg is null when the ParseError branch has already shown a toast or when getResString
        // found the context gone.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(TransportationApp.getContext(), msg, Toast.LENGTH_SHORT).show();
        }

    }

    private String getResString(int resId) {
        if (isContextGone()) return null;
        return context.getString(resId);
    }

    private String getResString(int resid, Object... args) {
        if (isContextGone()) return null;
        if (args == null || args.length == 0) {
            return context.getString(resid);
        }
        return context.getString(resid, args);
    }


}
