package com.telvator.yixingqd.constant.config;

import android.content.Context;

import b.a.a.j;
import b.a.a.k;

/**
 * Glide 配置类
 */

public class GlideConfiguration implements b.a.a.s.a_2 {
    /**
     * Prefers ARGB_8888 decoding, which uses four bytes per pixel and gives higher quality.
     */
    @Override
    public void a(Context context, k builder) {
        // Apply options to the builder here.
        builder.a(b.a.a.q.a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, j glide) {
        // register ModelLoaders here.
    }
}
