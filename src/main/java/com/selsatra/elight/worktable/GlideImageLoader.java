/*
 * Supplies banner image views and fills them: createImageView builds a NiceImageView with corner
 * radius 6, and displayImage hands any path object to Glide, which loads it into the given view.
 */
package com.selsatra.elight.worktable;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selsatra.elight.widget.NiceImageView;
import com.selsatra.elight.widget.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
    @Override
    public ImageView createImageView(Context context) {
        NiceImageView imageView = new NiceImageView(context);
        imageView.setCornerRadius(6);
        return imageView;
    }
}
