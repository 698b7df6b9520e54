/*
 * Connects Html5Activity's web view and title-bar fields to views in a layout and later clears
 * them. The one-argument constructor searches the activity's window decor view; unbind nulls both
 * fields and throws if called a second time.
 */
package com.selsatra.elight.worktable;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.CustomTitleBar;

public class Html5Activity_ViewBinding implements Unbinder {
    private Html5Activity target;

    @UiThread
    public Html5Activity_ViewBinding(Html5Activity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public Html5Activity_ViewBinding(Html5Activity target, View source) {
        this.target = target;

        // Each lookup finds the id in source and casts it; the quoted field name appears in the
        // error when the view is absent or of another type.
        target.newsDetailWebView = Utils.findRequiredViewAsType(source, R.id.newsDetailWebView, "field 'newsDetailWebView'", WebView.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.newsDetailTitle, "field 'titleBar'", CustomTitleBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Html5Activity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.newsDetailWebView = null;
        target.titleBar = null;
    }
}
