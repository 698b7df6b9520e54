/*
 * Connects MyDeptActivity's titleBar, recyclerView and deptName fields to the views with matching
 * ids, looked up under the window's decor view unless another root is given; unbind clears them
 * again.
 */
package com.selsatra.elight.contact;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.CustomTitleBar;

public class MyDeptActivity_ViewBinding implements Unbinder {
  private MyDeptActivity target;

  @UiThread
  public MyDeptActivity_ViewBinding(MyDeptActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyDeptActivity_ViewBinding(MyDeptActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.mydepart_title, "field 'titleBar'", CustomTitleBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.myDeptList, "field 'recyclerView'", RecyclerView.class);
    target.deptName = Utils.findRequiredViewAsType(source, R.id.deptName, "field 'deptName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyDeptActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.recyclerView = null;
    target.deptName = null;
  }
}
