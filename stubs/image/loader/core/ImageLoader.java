// Stand-in for image.loader.core.ImageLoader (an image-loading wrapper, not served by any
// registry): hands on to Glide 3.
package image.loader.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {
    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(manager.load(url));
    }
}
