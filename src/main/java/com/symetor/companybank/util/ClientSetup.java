/*
 * Keeps one process-wide OkHttpClient, which NetworkClient uses for every bank call, behind a
 * lazily made singleton.
 */
package com.symetor.companybank.util;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Set-up shared by the bank's requests: one HTTP client, made on the first init().
 */
public class ClientSetup {
    private static ClientSetup instance;
    private OkHttpClient client;

    public static synchronized ClientSetup getInstance() {
        if (instance == null) {
            instance = new ClientSetup();
        }
        return instance;
    }

    /**
     * Only a call that finds no client yet builds one, with 30 s connect and read timeouts and a
     * 60 s write timeout.
     */
    public synchronized void init(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * If this runs before init(), it builds a client with OkHttp's default settings and a later
     * init() keeps that one, so init() must come first for the timeouts above.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
