/*
 * Connects WorkTableFragment's recyclerView and banner fields to views in the inflated layout and
 * later clears them. The constructor looks up R.id.worktable and R.id.banner in source and assigns
 * them to target. unbind nulls both fields and the stored target, so a second unbind throws
 * IllegalStateException.
 */
package com.selsatra.elight.worktable;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.banner.Banner;

public class WorkTableFragment_ViewBinding implements Unbinder {
  private WorkTableFragment target;

  @UiThread
  public WorkTableFragment_ViewBinding(WorkTableFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view is not of the
    // requested class.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.worktable, "field 'recyclerView'", RecyclerView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WorkTableFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.banner = null;
  }
}
