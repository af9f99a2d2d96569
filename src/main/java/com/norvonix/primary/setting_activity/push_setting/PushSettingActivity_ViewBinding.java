/*
 * Connects PushSettingActivity's annotated fields to their views and routes back-arrow taps to
 * onViewClicked. unbind undoes both, and a second unbind throws because target is already null.
 */
package com.norvonix.primary.setting_activity.push_setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class PushSettingActivity_ViewBinding implements Unbinder {
  private PushSettingActivity target;

  private View view2131755234;

  @UiThread
  public PushSettingActivity_ViewBinding(PushSettingActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the content set by
    // setContentView. The bind call in onCreate therefore has to follow setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PushSettingActivity_ViewBinding(final PushSettingActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field in the error raised if the id is missing from the layout.
    target.mListview = Utils.findRequiredViewAsType(source, R.id.switch_notice_listview, "field 'mListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack' and method 'onViewClicked'");
    target.publicHeadBack = Utils.castView(view, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    // Kept so that unbind can detach the click listener from the same view.
    view2131755234 = view;
    // The debounced listener ignores rapid repeat taps before calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PushSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListview = null;
    target.publicHeadBack = null;

    view2131755234.setOnClickListener(null);
    view2131755234 = null;
  }
}
