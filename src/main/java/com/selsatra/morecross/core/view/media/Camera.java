/*
 * Defines an image view that adds nothing beyond the AppCompatImageView constructor taking a
 * context.
 */
package com.selsatra.morecross.core.view.media;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class Camera extends AppCompatImageView {

    public Camera(Context context) {
        super(context);
    }
}
