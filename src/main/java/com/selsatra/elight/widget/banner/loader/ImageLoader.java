package com.selsatra.elight.widget.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one banner image (a URL, a drawable id, ...) into the page's view.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /**
     * The view each banner page shows; override to use another ImageView.
     */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
