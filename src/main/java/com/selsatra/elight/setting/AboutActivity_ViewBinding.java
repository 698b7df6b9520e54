/*
 * Connects AboutActivity's annotated fields and logo tap to views. The constructor looks up each
 * id under the given root and assigns the field, throwing if a view is missing or has the wrong
 * type. It also sends logo clicks to reportCrash through a debouncing listener. unbind clears the
 * fields and the listener, and it can run only once per binding.
 */
package com.selsatra.elight.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.CustomTitleBar;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View aboutLogoView;

  @UiThread
  public AboutActivity_ViewBinding(AboutActivity target) {
    // With no root given, lookups search the whole window, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.settingAboutTitle = Utils.findRequiredViewAsType(source, R.id.settingAboutTitle, "field 'settingAboutTitle'", CustomTitleBar.class);
    target.about_anme = Utils.findRequiredViewAsType(source, R.id.about_anme, "field 'about_anme'", TextView.class);
    target.about_version = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'about_version'", TextView.class);
    target.updateBlock = Utils.findRequiredViewAsType(source, R.id.updateBlock, "field 'updateBlock'", ConstraintLayout.class);
    target.copyright = Utils.findRequiredViewAsType(source, R.id.copyright, "field 'copyright'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_logo, "method 'reportCrash'");
    aboutLogoView = view;
    // Clicks that come in very quick succession may be dropped, so each tap that counts toward
    // reportCrash's threshold has to be a separate click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportCrash();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws, because target is set to null before anything else is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingAboutTitle = null;
    target.about_anme = null;
    target.about_version = null;
    target.updateBlock = null;
    target.copyright = null;

    aboutLogoView.setOnClickListener(null);
    aboutLogoView = null;
  }
}
