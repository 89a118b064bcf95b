/*
 * Volley request that decodes the response body with the charset named in its headers and turns it
 * into an instance of the given class with Gson. The shorter constructor defaults to GET. Parse
 * failures become ParseError and go to the error listener, while successful results go straight to
 * the success listener.
 */
package com.telvator.yixingqd.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.telvator.yixingqd.util.Logger;

import java.io.UnsupportedEncodingException;

public class GsonRequest<T> extends Request<T> {

    /**
     * Called without a null check in deliverResponse, so a listener is required.
     */
    private final Response.Listener<T> successListener;
    private final Response.ErrorListener errorListener;
    private Class<T> clazz;
    private Gson gson;

    public GsonRequest(String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, clazz, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.successListener = listener;
        this.errorListener = errorListener;
        gson = new Gson();
        this.clazz = clazz;
    }

    @Override
    public void deliverError(VolleyError error) {
        // The base class already hands the error to errorListener; calling it here too delivered it twice.
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        successListener.onResponse(response);
    }

    /**
     * Runs on Volley's network thread; the returned Response carries cache entries derived from
     * the response headers, and its result is delivered later through deliverResponse.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.logError("jsonString:" + jsonString);
            T t = gson.fromJson(jsonString, clazz);
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (IllegalStateException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            //这个地方处理一下Json的异常
            return Response.error(new ParseError(e));
        }
    }

}
