package com.telvator.yixingqd.constant.config;

import android.content.Context;

import b.a.a.j;
import b.a.a.k;
import b.a.a.q.j.d_2;

import c.v;

import com.telvator.yixingqd.util.SslConfig;

import java.io.InputStream;

/**
 * 使用 OkHttp 加载图片，并应用自定义的 SSL 配置
 */

public class OkHttpGlideModule implements b.a.a.s.a_2 {

    /**
     * d_2 image loads go through one client built with SslConfig's socket factory and hostname
     * verifier. Every loader from the factory shares this client.
     */
    @Override
    public void a(Context context, j imageLoader) {
        v.b_2 clientBuilder = new v().q();
        clientBuilder.a(SslConfig.getSocketFactory());
        clientBuilder.a(SslConfig.getHostnameVerifier());
        final v client = clientBuilder.a();
        imageLoader.a(d_2.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory(client));
    }

    @Override
    public void a(Context context, k builder) {

    }
}
