/*
 * Binds the four TextView fields of a ParentMessageAdapter row holder to views found by id in the
 * row view. unbind releases them again and can run only once, because the target is cleared on the
 * first call.
 */
package com.norvonix.primary.parent_message;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class ParentMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ParentMessageAdapter.ViewHolder target;

  @UiThread
  public ParentMessageAdapter$ViewHolder_ViewBinding(ParentMessageAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not a TextView, so the row layout
    // must contain all four ids.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textStateRead = Utils.findRequiredViewAsType(source, R.id.text_state_read, "field 'textStateRead'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParentMessageAdapter.ViewHolder target = this.target;
    // A second unbind call fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textTitle = null;
    target.textTime = null;
    target.textName = null;
    target.textStateRead = null;
  }
}
