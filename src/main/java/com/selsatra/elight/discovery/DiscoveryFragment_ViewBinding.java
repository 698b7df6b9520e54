/*
 * Binds four views of the discovery fragment's layout into the fragment's fields, and clears them
 * again on unbind. The constructor looks up each view by id in source. unbind may run only once
 * per binding.
 */
package com.selsatra.elight.discovery;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;

public class DiscoveryFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind. It is null once the bindings are cleared, which lets a second unbind call
   * be detected.
   */
  private DiscoveryFragment target;

  @UiThread
  public DiscoveryFragment_ViewBinding(DiscoveryFragment target, View source) {
    this.target = target;

    // Each ButterKnife lookup throws if the id is absent from source or the view is not of the
    // given class. The quoted string names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.discoveryList, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.discoveryNoData, "field 'tvNoData'", LinearLayout.class);
    target.discoverySearch = Utils.findRequiredViewAsType(source, R.id.discoverySearch, "field 'discoverySearch'", SearchView.class);
    target.discoveryRefresh = Utils.findRequiredViewAsType(source, R.id.discoveryRefresh, "field 'discoveryRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoveryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the exception above.
    this.target = null;

    target.recyclerView = null;
    target.tvNoData = null;
    target.discoverySearch = null;
    target.discoveryRefresh = null;
  }
}
