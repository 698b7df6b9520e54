/*
 * Binds five views from DiscoveryActivity's layout to its fields by id, and clears those fields
 * again on unbind. Every lookup is required, so a missing id or a view of the wrong type throws at
 * bind time instead of leaving a null field.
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
import com.selsatra.elight.widget.CustomTitleBar;

public class DiscoveryActivity_ViewBinding implements Unbinder {
  private DiscoveryActivity target;

  @UiThread
  public DiscoveryActivity_ViewBinding(DiscoveryActivity target) {
    // With no explicit root, the lookup searches the window's decor view, so setContentView must
    // already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DiscoveryActivity_ViewBinding(DiscoveryActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.discoveryTitle, "field 'titleBar'", CustomTitleBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.discoveryList, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.discoveryNoData, "field 'tvNoData'", LinearLayout.class);
    target.discoverySearch = Utils.findRequiredViewAsType(source, R.id.discoverySearch, "field 'discoverySearch'", SearchView.class);
    target.discoveryRefresh = Utils.findRequiredViewAsType(source, R.id.discoveryRefresh, "field 'discoveryRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscoveryActivity target = this.target;
    // Because this.target is cleared first, a second unbind throws instead of silently clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are set to null so the activity holds no views after unbinding.
    target.titleBar = null;
    target.recyclerView = null;
    target.tvNoData = null;
    target.discoverySearch = null;
    target.discoveryRefresh = null;
  }
}
