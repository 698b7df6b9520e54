/*
 * A ContainerBase subclass that adds only a constructor taking a Context.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;

import com.selsatra.morecross.core.view.ContainerBase;

/**
 * Page 页面容器。
 */
public class Page extends ContainerBase {

    public Page(Context context) {
        super(context);
    }

}
