/*
 * Glide transformation that draws the source bitmap through a BitmapShader into a pooled ARGB
 * bitmap of the source's own size, painting only inside a rounded rectangle inset by the margin.
 * Corners and margin stay transparent. equals, hashCode and updateDiskCacheKey make two instances
 * with the same radius and margin count as the same transformation for Glide's memory and disk
 * caches.
 */
package com.selsatra.elight.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of an image.
 * radius: corner radius in px; margin: px left transparent around the image.
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    /**
     * Identifies this class inside cache keys; changing it makes earlier cached results
     * unreachable.
     */
    private static final String ID = "com.selsatra.elight.widget.RoundedCornersTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    private final int radius;
    private final int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // The output is sized from the source, not from outWidth/outHeight; alpha is switched on
        // so the area outside the rounded rectangle stays transparent.
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // E.g. a 100x80 source with margin 4 gives the rect (4,4)-(96,76). The shader is not
        // scaled, so the margin crops the image edge rather than shrinking the image.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Detaches the canvas from the bitmap before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedCornersTransformation) {
            RoundedCornersTransformation other = (RoundedCornersTransformation) o;
            return radius == other.radius && margin == other.margin;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal radius and margin always give equal hashes, matching equals; e.g. radius 10 and
        // margin 0 add 10000 to the ID hash.
        return ID.hashCode() + radius * 1000 + margin * 10;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Appends radius and then margin as two 4-byte ints, so the disk key changes whenever
        // either value changes.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }
}
