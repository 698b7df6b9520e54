package com.selsatra.elight.todo;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;

public class TodoFragment_ViewBinding implements Unbinder {
  private TodoFragment target;

  @UiThread
  public TodoFragment_ViewBinding(TodoFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.todoList, "field 'recyclerView'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(source, R.id.todoNoData, "field 'tvNoData'", LinearLayout.class);
    target.todoRefresh = Utils.findRequiredViewAsType(source, R.id.todoRefresh, "field 'todoRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TodoFragment target = this.target;
    // target is set to null on the first unbind, so a second unbind throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tvNoData = null;
    target.todoRefresh = null;
  }
}
