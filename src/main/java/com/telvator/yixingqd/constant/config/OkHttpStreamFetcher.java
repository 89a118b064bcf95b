package com.telvator.yixingqd.constant.config;

import b.a.a.l;
import b.a.a.q.h.c_2;
import b.a.a.q.j.d_2;

import c.a0;
import c.b0;
import c.v;
import c.y;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class OkHttpStreamFetcher implements c_2<InputStream> {

    private final v client;
    private final d_2 glideUrl;
    private InputStream stream;
    private b0 responseBody;

    public OkHttpStreamFetcher(v client, d_2 glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    /**
     * Copies every model header onto the request and blocks until the response arrives. A
     * non-success status throws with the status code.
     */
    @Override
    public InputStream a(l priority) throws Exception {
        y.a_2 requestBuilder = new y.a_2().b(glideUrl.c());
        for (Map.Entry<String, String> headerEntry : glideUrl.b().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.a(key, headerEntry.getValue());
        }
        y request = requestBuilder.a();
        a0 response = client.a(request).execute();
        // Stored before the status check so b() can still close the body when the request fails.
        responseBody = response.j();
        if (!response.o()) {
            throw new IOException("Request failed with code: " + response.l());
        }

        long contentLength = responseBody.k();
        stream = b.a.a.w.b_2.a(responseBody.j(), contentLength);
        return stream;
    }

    /**
     * The stream is closed first. An IOException there is ignored so the body still gets closed.
     */
    @Override
    public void b() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String a() {
        return glideUrl.a();
    }

    @Override
    public void cancel() {

    }

}
