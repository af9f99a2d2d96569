/*
 * Attaches the six views of one inflated row to a SimpleInfoAdapter.SimpleViewHolder, and detaches
 * them again. The constructor finds each view by its id in the source view, checks it against the
 * field's declared type, and stores it in the holder. The quoted field name appears in the error
 * raised when a view is missing or mistyped. unbind drops the target reference before nulling the
 * fields, so calling it twice throws IllegalStateException.
 */
package com.norvonix.primary.notice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class SimpleInfoAdapter$SimpleViewHolder_ViewBinding implements Unbinder {
    private SimpleInfoAdapter.SimpleViewHolder target;

    @UiThread
    public SimpleInfoAdapter$SimpleViewHolder_ViewBinding(SimpleInfoAdapter.SimpleViewHolder target, View source) {
        this.target = target;

        target.mSimple_Unread_item = Utils.findRequiredViewAsType(source, R.id.mSimple_Unread_item, "field 'mSimple_Unread_item'", RelativeLayout.class);
        target.mSimple_title = Utils.findRequiredViewAsType(source, R.id.mSimple_title, "field 'mSimple_title'", TextView.class);
        target.mSimple_count = Utils.findRequiredViewAsType(source, R.id.mSimple_count, "field 'mSimple_count'", TextView.class);
        target.mSimple_type_count = Utils.findRequiredViewAsType(source, R.id.mSimple_type_count, "field 'mSimple_type_count'", TextView.class);
        target.iv_arrow_right = Utils.findRequiredViewAsType(source, R.id.iv_arrow_right, "field 'iv_arrow_right'", ImageView.class);
        target.mSimple_count_title = Utils.findRequiredViewAsType(source, R.id.mSimple_count_title, "field 'mSimple_count_title'", TextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        SimpleInfoAdapter.SimpleViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first is what lets the null check above catch a repeated unbind.
        this.target = null;

        target.mSimple_Unread_item = null;
        target.mSimple_title = null;
        target.mSimple_count = null;
        target.mSimple_type_count = null;
        target.iv_arrow_right = null;
        target.mSimple_count_title = null;
    }
}
