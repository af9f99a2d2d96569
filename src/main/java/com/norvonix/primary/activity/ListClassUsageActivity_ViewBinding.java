/*
 * Fills the @BindView fields of ListClassUsageActivity from a view tree and later clears them. The
 * one-argument constructor uses the window's decor view as the source. Each field is looked up by
 * resource id as a required view of a fixed type. unbind sets all nine fields, and this object's
 * own target, back to null.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class ListClassUsageActivity_ViewBinding implements Unbinder {
  private ListClassUsageActivity target;

  @UiThread
  public ListClassUsageActivity_ViewBinding(ListClassUsageActivity target) {
    // Uses the activity's decor view, so the content view must already be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListClassUsageActivity_ViewBinding(ListClassUsageActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type. The quoted
    // field name is used in that error message.
    target.used_pct = Utils.findRequiredViewAsType(source, R.id.used_pct, "field 'used_pct'", TextView.class);
    target.used_number = Utils.findRequiredViewAsType(source, R.id.used_number, "field 'used_number'", TextView.class);
    target.nonused_number = Utils.findRequiredViewAsType(source, R.id.nonused_number, "field 'nonused_number'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview_tc_fragment, "field 'listview'", ListView.class);
    target.publicHeadBack = Utils.findRequiredViewAsType(source, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.basicInfo = Utils.findRequiredViewAsType(source, R.id.basic_info, "field 'basicInfo'", LinearLayout.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mProgress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListClassUsageActivity target = this.target;
    // Clearing target first makes a second call to unbind throw instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.used_pct = null;
    target.used_number = null;
    target.nonused_number = null;
    target.listview = null;
    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.basicInfo = null;
    target.mProgress = null;
  }
}
