package com.telvator.yixingqd.banner;

import android.content.Context;
import android.widget.ImageView;

import b.a.a.f;
import b.a.a.j;
import b.a.a.q.i.b_2;

import com.telvator.yixingqd.R;

public class BannerImageLoader extends com.telvator.yixingqd.ui.weight.banner.loader.BannerImageLoader {

    private int placeholderResId = R.mipmap.ic_banner_icon;

    public BannerImageLoader(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        f req = j.b(context.getApplicationContext()).a(path);
        req.b_5(placeholderResId);
        req.a_8(placeholderResId);
        req.a_9(b_2.SOURCE);
        req.a(imageView);
    }

}
