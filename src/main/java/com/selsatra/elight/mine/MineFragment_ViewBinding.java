/*
 * Binds and releases MineFragment's seven view fields by resource id. The constructor looks up
 * each view under the given root and casts it to the field's type. unbind clears the same fields
 * again. ButterKnife.bind in MineFragment is what runs the constructor.
 */
package com.selsatra.elight.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.TextAvatar;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  @UiThread
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when an id is absent or its view has
    // another type, so a layout lacking any of these seven ids cannot bind.
    target.mineLogo = Utils.findRequiredViewAsType(source, R.id.mineLogo, "field 'mineLogo'", TextAvatar.class);
    target.mineName = Utils.findRequiredViewAsType(source, R.id.mineName, "field 'mineName'", TextView.class);
    target.mineDept = Utils.findRequiredViewAsType(source, R.id.mineDept, "field 'mineDept'", TextView.class);
    target.logoutBlock = Utils.findRequiredViewAsType(source, R.id.logoutBlock, "field 'logoutBlock'", LinearLayout.class);
    target.mineNotifyBlock = Utils.findRequiredViewAsType(source, R.id.mineNotifyBlock, "field 'mineNotifyBlock'", LinearLayout.class);
    target.mineSecurityBlock = Utils.findRequiredViewAsType(source, R.id.mineSecurityBlock, "field 'mineSecurityBlock'", LinearLayout.class);
    target.mineAboutBlock = Utils.findRequiredViewAsType(source, R.id.mineAboutBlock, "field 'mineAboutBlock'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.target;
    // unbind works once: the target reference is cleared before the fields, so a second call
    // throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mineLogo = null;
    target.mineName = null;
    target.mineDept = null;
    target.logoutBlock = null;
    target.mineNotifyBlock = null;
    target.mineSecurityBlock = null;
    target.mineAboutBlock = null;
  }
}
