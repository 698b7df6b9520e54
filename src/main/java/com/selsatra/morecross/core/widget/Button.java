/*
 * A ToggleButton subclass that adds only a Context-only constructor.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;

/**
 * Button 按钮。
 */

public class Button extends ToggleButton {

    public Button(Context context){

        super (context);
    }
}
