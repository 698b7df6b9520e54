/*
 * A ViewText subclass that adds only a constructor taking a Context.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;

import com.selsatra.morecross.core.view.ViewText;

/**
 * Icon 字体图标。
 */
public class Icon extends ViewText {

    public Icon (Context context){
        super(context);
    }

}
