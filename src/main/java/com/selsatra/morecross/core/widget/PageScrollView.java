/*
 * A vertical ScrollView that reports each change of scroll position to one optional listener,
 * passing the new and old offsets through unchanged.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.util.AttributeSet;

public class PageScrollView extends android.widget.ScrollView {

    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener onScrollListener;

    /**
     * A new listener replaces the previous one, and null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public PageScrollView(Context context) {
        super(context);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * The listener is called after super, so the ScrollView's own scroll handling has already run.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.onScrollListener != null) {
            this.onScrollListener.onScroll(l,t,oldl,oldt);
        }
    }
}
