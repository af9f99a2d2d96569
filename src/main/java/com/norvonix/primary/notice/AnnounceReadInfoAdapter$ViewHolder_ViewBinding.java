/*
 * Attaches the views of one inflated row to an AnnounceReadInfoAdapter.ViewHolder, and detaches
 * them later. The constructor finds each required view by id in the source view and stores it in
 * the holder. unbind clears the target reference before nulling the fields, so a second call
 * throws IllegalStateException.
 */
package com.norvonix.primary.notice;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class AnnounceReadInfoAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AnnounceReadInfoAdapter.ViewHolder target;

    @UiThread
    public AnnounceReadInfoAdapter$ViewHolder_ViewBinding(AnnounceReadInfoAdapter.ViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is missing or the view has another type, and
        // names the quoted field in that error.
        target.mIv_unread_avatar = Utils.findRequiredViewAsType(source, R.id.mIv_unread_avatar, "field 'mIv_unread_avatar'", ImageView.class);
        target.mTv_unread_name = Utils.findRequiredViewAsType(source, R.id.mTv_unread_name, "field 'mTv_unread_name'", TextView.class);
        target.mRl_unread_item = Utils.findRequiredViewAsType(source, R.id.mRl_unread_item, "field 'mRl_unread_item'", LinearLayout.class);
    }

    @Override
    @CallSuper public void unbind() {
        AnnounceReadInfoAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIv_unread_avatar = null;
        target.mTv_unread_name = null;
        target.mRl_unread_item = null;
    }
}
