package com.telvator.yixingqd.ui.weight.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner picture into its ImageView; the Banner calls it for each page it builds.
 */
public abstract class BannerImageLoader {

    /**
     * @param path one entry of the list given to Banner.setImages (an URL, a resource id, ...)
     */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
