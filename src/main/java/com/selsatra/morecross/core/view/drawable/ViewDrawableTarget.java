/*
 * Receives Glide image loads for a ViewDrawable and hands each result to its background or
 * foreground slot, as chosen at construction. Glide first asks getSize, which waits until the host
 * view has a positive size. onLoadStarted registers an attach-state listener once and
 * onLoadCleared removes it and passes the placeholder on. onResourceReady passes the image to the
 * drawable, starts animated GIFs and makes the ViewDrawable their callback so each frame redraws
 * the view. ViewDrawable.loadBackground sets the URL here before loading and reads it back to
 * decide whether to load or clear.
 */
package com.selsatra.morecross.core.view.drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.selsatra.morecross.core.utils.MLog;

import org.apache.commons.lang3.StringUtils;

public class ViewDrawableTarget implements Target<Drawable> {
    private ViewDrawable drawable;
    private Bitmap bitmap;
    /**
     * setUrl maps null and empty input to "", so getUrl never returns null.
     */
    private String url = "";
    private boolean isBackground;
    /**
     * Keeps the listener registered at most once and lets removal run only after a registration.
     */
    private boolean isAttachStateListenerAdded = false;
    private View.OnAttachStateChangeListener attachStateListener;
    private View view;

    public ViewDrawableTarget(View view, ViewDrawable drawable, boolean isBackground) {
        this.view = view;
        this.drawable = drawable;
        this.isBackground = isBackground;
    }

    public void setUrl(String url) {
        this.url = StringUtils.isEmpty(url) ? "" : url;
    }

    public String getUrl() {
        return url;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        maybeAddAttachStateListener();
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Only logs; the drawable keeps whatever image it had.
        MLog.error("image load failed(" + url + ")");
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        if (isBackground) {
            drawable.setBackgroundDrawable(resource);
        } else {
            drawable.setForegroundDrawable(resource);
        }
        if (resource instanceof GifDrawable) {
            ((GifDrawable) resource).start();
        }
        // The ViewDrawable as callback forwards frame invalidations to the host view, which is how
        // non-bitmap results keep redrawing.
        resource.setCallback(drawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // The placeholder may be null, which clears the slot and invalidates the view.
        maybeRemoveAttachStateListener();
        if (isBackground) {
            drawable.setBackgroundDrawable(placeholder);
        } else {
            drawable.setForegroundDrawable(placeholder);
        }
    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        // Requests the view's size once it has been laid out. Without a view, the image's
        // original size is requested.
        if (view != null) {
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                cb.onSizeReady(view.getWidth(), view.getHeight());
            } else {
                // Returns true so the pending draw still happens; the listener removes itself at
                // the first pass with a positive size, so the callback fires once.
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (view.getWidth() > 0 && view.getHeight() > 0) {
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            cb.onSizeReady(view.getWidth(), view.getHeight());
                        }
                        return true;
                    }
                });
            }
        } else {
            cb.onSizeReady(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }
    }

    @Override
    public void setRequest(@Nullable Request request) {

    }

    @Nullable
    @Override
    public Request getRequest() {
        return null;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void removeCallback(@NonNull SizeReadyCallback cb) {

    }

    /**
     * The listener is created once and reused for later loads: attaching the view resumes the
     * request, detaching pauses it.
     */
    private void maybeAddAttachStateListener() {
        if (view != null && !isAttachStateListenerAdded) {
            if (attachStateListener == null) {
                attachStateListener =
                        new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View view) {
                                resumeMyRequest();
                            }

                            @Override
                            public void onViewDetachedFromWindow(View view) {
                                pauseMyRequest();
                            }
                        };
            }
            view.addOnAttachStateChangeListener(attachStateListener);
            isAttachStateListenerAdded = true;
        }
    }

    private void maybeRemoveAttachStateListener() {
        if (isAttachStateListenerAdded) {
            view.removeOnAttachStateChangeListener(attachStateListener);
            isAttachStateListenerAdded = false;
        }
    }

    /**
     * Restarts the request reported by getRequest only if it was cleared, as pauseMyRequest does
     * on detach.
     */
    private final void resumeMyRequest() {
        Request request = getRequest();
        if (request != null && request.isCleared()) {
            request.begin();
        }
    }

    /**
     * Clears the request reported by getRequest, if any.
     */
    private final void pauseMyRequest() {
        Request request = getRequest();
        if (request != null) {
            request.clear();
        }
    }
}
