/*
 * Binds the six views a ContactFragment needs. The constructor finds each one by id under the
 * given root view, checks its type and stores it in the fragment's field. unbind later sets those
 * fields back to null, and it may run only once per binding.
 */
package com.selsatra.elight.contact;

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

public class ContactFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks this binding as cleared.
     */
    private ContactFragment target;

    @UiThread
    public ContactFragment_ViewBinding(ContactFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent under source or the view has another type; the
        // quoted field name appears in that error message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contactList, "field 'recyclerView'", RecyclerView.class);
        target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.searchList, "field 'searchRecyclerView'", RecyclerView.class);
        target.myDept = Utils.findRequiredViewAsType(source, R.id.myDept, "field 'myDept'", LinearLayout.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.contactNoData, "field 'tvNoData'", LinearLayout.class);
        target.contactSearch = Utils.findRequiredViewAsType(source, R.id.contactSearch, "field 'contactSearch'", SearchView.class);
        target.contactRefresh = Utils.findRequiredViewAsType(source, R.id.contactRefresh, "field 'contactRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactFragment t = this.target;
        if (t == null) {
            // A second unbind lands here because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        t.recyclerView = null;
        t.searchRecyclerView = null;
        t.myDept = null;
        t.contactRefresh = null;
        t.tvNoData = null;
        t.contactSearch = null;
    }
}
