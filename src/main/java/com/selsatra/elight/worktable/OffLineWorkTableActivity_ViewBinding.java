/*
 * Connects OffLineWorkTableActivity's title bar and recycler view fields to views in a layout and
 * clears them on unbind. Given only the activity, the search starts at its window decor view.
 */
package com.selsatra.elight.worktable;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsatra.elight.R;
import com.selsatra.elight.widget.CustomTitleBar;

public class OffLineWorkTableActivity_ViewBinding implements Unbinder {
    private OffLineWorkTableActivity target;

    @UiThread
    public OffLineWorkTableActivity_ViewBinding(OffLineWorkTableActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public OffLineWorkTableActivity_ViewBinding(OffLineWorkTableActivity target, View source) {
        this.target = target;

        // Each lookup fails, naming the quoted field, when the id is absent or the view has
        // another type.
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.offlineTitle, "field 'titleBar'", CustomTitleBar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.worktable, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OffLineWorkTableActivity target = this.target;
        // A second unbind throws, because the first one nulls the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleBar = null;
        target.recyclerView = null;
    }
}
