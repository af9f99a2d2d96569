/*
 * Binds the operation row holder's fields to the views found by id in the row, and clears them
 * again on unbind.
 */
package com.norvonix.primary.absence;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class LeaveOperationAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LeaveOperationAdapter.ViewHolder target;

  @UiThread
  public LeaveOperationAdapter$ViewHolder_ViewBinding(LeaveOperationAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the view is missing or has the wrong type, and the message names the
    // field.
    target.head = Utils.findRequiredViewAsType(source, R.id.item_operation_image_head, "field 'head'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.item_operation_text_content, "field 'content'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.item_operation_text_date, "field 'date'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.item_operation_text_msg, "field 'message'", TextView.class);
    target.line = Utils.findRequiredView(source, R.id.item_operation_line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaveOperationAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first call clears the target reference. The fields are
    // nulled so the holder no longer keeps the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.content = null;
    target.date = null;
    target.message = null;
    target.line = null;
  }
}
