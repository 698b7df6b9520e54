/*
 * Binds MsgFragment's list, empty-view and pull-button fields to the views found by id under the
 * source view, and sends debounced clicks on the button to pullMsg. unbind nulls those fields,
 * removes the listener, and may run only once.
 */
package com.selsatra.elight.msg;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsatra.elight.R;

public class MsgFragment_ViewBinding implements Unbinder {
  private MsgFragment target;

  /**
   * The button is kept here so unbind can remove its listener after the target field is nulled.
   */
  private View msgPullBtnView;

  @UiThread
  public MsgFragment_ViewBinding(final MsgFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.msgList, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.msgNoData, "field 'tvNoData'", LinearLayout.class);
    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.msgPullBtn, "field 'msgPullBtn' and method 'pullMsg'");
    target.msgPullBtn = Utils.castView(view, R.id.msgPullBtn, "field 'msgPullBtn'", Button.class);
    msgPullBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pullMsg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MsgFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvNoData = null;
    target.msgPullBtn = null;

    msgPullBtnView.setOnClickListener(null);
    msgPullBtnView = null;
  }
}
