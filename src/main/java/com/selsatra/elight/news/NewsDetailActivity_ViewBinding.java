/*
 * Connects NewsDetailActivity's newsDetailWebView and titleBar fields to views looked up by id,
 * failing if a view is absent or of another type; unbind nulls both fields and the target, so a
 * second unbind throws IllegalStateException.
 */
package com.selsatra.elight.news;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.CustomTitleBar;

public class NewsDetailActivity_ViewBinding implements Unbinder {
  private NewsDetailActivity target;

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target) {
    // Without an explicit root, lookups start from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target, View source) {
    this.target = target;

    target.newsDetailWebView = Utils.findRequiredViewAsType(source, R.id.newsDetailWebView, "field 'newsDetailWebView'", WebView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.newsDetailTitle, "field 'titleBar'", CustomTitleBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newsDetailWebView = null;
    target.titleBar = null;
  }
}
