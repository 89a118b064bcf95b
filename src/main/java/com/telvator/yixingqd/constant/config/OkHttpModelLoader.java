package com.telvator.yixingqd.constant.config;

import android.content.Context;

import b.a.a.q.h.c_2;
import b.a.a.q.j.d_2;
import b.a.a.q.j.l;
import b.a.a.q.j.m;

import c.v;

import java.io.InputStream;

/**
 * Each load gets a new fetcher. Width and height are ignored.
 */
public class OkHttpModelLoader implements l<d_2, InputStream> {

    private final v client;

    public OkHttpModelLoader(v client) {
        this.client = client;
    }

    @Override
    public c_2<InputStream> a(d_2 model, int width, int height) {
        return new OkHttpStreamFetcher(client, model);
    }

    /**
     * 实现ModelLoader的工厂类
     */
    public static class OkHttpLoaderFactory implements m<d_2, InputStream> {

        private v client;

        public OkHttpLoaderFactory(v client) {
            this.client = client;
        }

        /**
         * Every loader receives the single client passed to this factory, so its settings apply to
         * all of them.
         */
        @Override
        public l<d_2, InputStream> a(Context context, b.a.a.q.j.c_2 multiFactory) {
            return new OkHttpModelLoader(client);
        }

        /**
         * There is nothing to release. The client is not closed here.
         */
        @Override
        public void a() {
        }
    }
}
