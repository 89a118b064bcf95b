/*
 * Loads banner images with Glide into image views, stretching each image to fill its view. A
 * placeholder resource shows while loading and on failure, and the source data is cached on disk.
 */
package com.telvator.yixingqd.banner;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.telvator.yixingqd.R;

public class BannerImageLoader extends com.telvator.yixingqd.ui.weight.banner.loader.BannerImageLoader {

    /**
     * The only constructor overwrites this initial value, so the id passed by the caller is always
     * the one used.
     */
    private int placeholderResId = R.mipmap.ic_banner_icon;

    public BannerImageLoader(int placeholderResId) {
        this.placeholderResId = placeholderResId;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Loading through the application context ties the Glide request to the application's
        // lifecycle rather than to one screen.
        DrawableTypeRequest<Object> req = Glide.with(context.getApplicationContext()).load(path);
        req.placeholder(placeholderResId);
        req.error(placeholderResId);
        req.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        req.into(imageView);
    }

}
