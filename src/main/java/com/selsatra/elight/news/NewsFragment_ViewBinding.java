/*
 * Fills NewsFragment's recyclerView, tvNoData and newsRefresh fields from the given root view by
 * id, failing if a view is absent or of another type.
 */
package com.selsatra.elight.news;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;

public class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment target;

  @UiThread
  public NewsFragment_ViewBinding(NewsFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.newsList, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.newsNoData, "field 'tvNoData'", LinearLayout.class);
    target.newsRefresh = Utils.findRequiredViewAsType(source, R.id.newsRefresh, "field 'newsRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsFragment target = this.target;
    // Bindings are single use: after the first unbind the target is null, so a second call throws,
    // and the fragment's three view fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvNoData = null;
    target.newsRefresh = null;
  }
}
