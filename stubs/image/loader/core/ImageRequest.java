// Stand-in for image.loader.core.ImageRequest (an image-loading wrapper, not served by any
// registry): one image load, handed on to Glide 3's request builder.
package image.loader.core;

import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;

public class ImageRequest {
    private final DrawableRequestBuilder<String> request;

    ImageRequest(DrawableRequestBuilder<String> request) {
        this.request = request;
    }

    public ImageRequest placeholder(int resId) {
        request.placeholder(resId);
        return this;
    }

    public ImageRequest error(int resId) {
        request.error(resId);
        return this;
    }

    public ImageRequest centerCrop() {
        request.centerCrop();
        return this;
    }

    public ImageRequest crossFade() {
        request.crossFade();
        return this;
    }

    public void into(ImageView view) {
        request.into(view);
    }
}
