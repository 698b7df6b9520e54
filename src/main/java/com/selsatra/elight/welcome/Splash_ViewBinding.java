/*
 * Connects Splash's skipSec and skipText fields to the views with those ids under a source view,
 * which defaults to the activity window's decor view. It throws if either view is missing or has
 * another type. unbind clears both fields and throws if called a second time.
 */
package com.selsatra.elight.welcome;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;

public class Splash_ViewBinding implements Unbinder {
  private Splash target;

  @UiThread
  public Splash_ViewBinding(Splash target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Splash_ViewBinding(Splash target, View source) {
    this.target = target;

    target.skipSec = Utils.findRequiredViewAsType(source, R.id.skipSec, "field 'skipSec'", TextView.class);
    target.skipText = Utils.findRequiredViewAsType(source, R.id.skipText, "field 'skipText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Splash target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skipSec = null;
    target.skipText = null;
  }
}
