/*
 * Fills a row ViewHolder's three view fields from an inflated item_notice_switch view and clears
 * them on unbind. It is set up each time a new row's ViewHolder is bound, so each inflated row has
 * its own instance.
 */
package com.norvonix.primary.setting_activity.push_setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class PushSettingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PushSettingAdapter.ViewHolder target;

  @UiThread
  public PushSettingAdapter$ViewHolder_ViewBinding(PushSettingAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textNoticeType = Utils.findRequiredViewAsType(source, R.id.text_notice_type, "field 'textNoticeType'", TextView.class);
    target.btnNoticeSwitch = Utils.findRequiredViewAsType(source, R.id.btn_notice_switch, "field 'btnNoticeSwitch'", ToggleButton.class);
    // divider is looked up as a plain View, since the adapter only changes its visibility.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PushSettingAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoticeType = null;
    target.btnNoticeSwitch = null;
    target.divider = null;
  }
}
