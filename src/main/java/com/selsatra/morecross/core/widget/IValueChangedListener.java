/*
 * A callback that receives the view whose value changed and the new value, typed E.
 */
package com.selsatra.morecross.core.widget;

import android.view.View;

public interface IValueChangedListener<E> {

    void ValueChanged(View view, E value);
}
