package com.telvator.yixingqd.constant.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import okhttp3.OkHttpClient;

import com.telvator.yixingqd.util.SslConfig;

import java.io.InputStream;

/**
 * 使用 OkHttp 加载图片，并应用自定义的 SSL 配置
 */

public class OkHttpGlideModule implements GlideModule {

    /**
     * GlideUrl image loads go through one client built with SslConfig's socket factory and hostname
     * verifier. Every loader from the factory shares this client.
     */
    @Override
    public void registerComponents(Context context, Glide imageLoader) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.sslSocketFactory(SslConfig.getSocketFactory());
        clientBuilder.hostnameVerifier(SslConfig.getHostnameVerifier());
        final OkHttpClient client = clientBuilder.build();
        imageLoader.register(GlideUrl.class, InputStream.class, new OkHttpModelLoader.OkHttpLoaderFactory(client));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }
}
