/*
 * A ViewBase image whose picture loads lazily. The setImageBitmap overloads store either a
 * url/path or a Bitmap in a ViewDrawableTarget and clear isLoadImage; the next onDraw then starts
 * a Glide load into that target. Strings that FileUtils.isUrl accepts are loaded directly, and any
 * other string is loaded as a local file Uri. When neither a source string nor a bitmap is set,
 * the Glide request is cleared and the foreground drawable is removed.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.drawable.ViewDrawableTarget;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Image 图片。
 */
public class Image extends ViewBase {

    /**
     * Becomes true once a load has started for the current source and is reset by each setter, so
     * every new source is loaded on one later draw.
     */
    private boolean isLoadImage = false;

    private ViewDrawableTarget viewDrawableTarget;

    public Image(Context context) {
        super(context);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.loadImage();
    }

    /**
     * The target is created once and then reused, so each new Glide request goes into the same
     * target.
     */
    private void createTarge() {
        if (this.viewDrawableTarget == null) {
            this.viewDrawableTarget = new ViewDrawableTarget(this, this.getViewDrawable(), false);
        }
    }

    /**
     * Clearing the bitmap means the url branch is the one loadImage takes; the Bitmap overload
     * does the reverse.
     */
    public void setImageBitmap(String url) {
        this.createTarge();
        this.isLoadImage = false;
        this.viewDrawableTarget.setUrl(url);
        this.viewDrawableTarget.setBitmap(null);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.createTarge();
        this.isLoadImage = false;
        this.viewDrawableTarget.setBitmap(bitmap);
        this.viewDrawableTarget.setUrl(null);
    }

    /**
     * Runs on every draw but does its work only once per source, because isLoadImage is set at the
     * end of every branch.
     */
    private void loadImage() {
        if (!this.isLoadImage && this.viewDrawableTarget != null) {
            if (!StringUtils.isEmpty(this.viewDrawableTarget.getUrl())) {
                if (FileUtils.isUrl(this.viewDrawableTarget.getUrl())) {
                    Glide.with(this).load(this.viewDrawableTarget.getUrl()).into(this.viewDrawableTarget);
                } else {
                    File file = new File(this.viewDrawableTarget.getUrl());
                    Glide.with(this).load(Uri.fromFile(file)).into(this.viewDrawableTarget);
                }
            } else if (this.viewDrawableTarget.getBitmap() != null) {
                Glide.with(this).load(this.viewDrawableTarget.getBitmap()).into(this.viewDrawableTarget);
            } else {
                this.unloadImage();
            }
            this.isLoadImage = true;
        }
    }

    private void unloadImage() {
        Glide.with(this).clear(this.viewDrawableTarget);
        this.getViewDrawable().setForegroundDrawable(null);
    }
}
