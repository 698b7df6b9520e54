/*
 * Page view for Swiper: a plain container whose background starts red until a caller sets another.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Color;

import com.selsatra.morecross.core.view.ContainerBase;

/**
 * SwiperItem
 */
public class SwiperItem extends ContainerBase {

    public SwiperItem(Context context)
    {
        super(context);
        this.setBackgroundColor(Color.RED);
    }

}
