/*
 * Connects StudentSchoolAttendanceFragment's annotated fields to views found in the inflated
 * layout and wires the refresh button's click to onViewClicked. unbind later sets those fields to
 * null and detaches the listener. Each binding instance can be unbound only once.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class StudentSchoolAttendanceFragment_ViewBinding implements Unbinder {
  private StudentSchoolAttendanceFragment target;

  /**
   * Keeps the refresh button so that unbind can detach its click listener.
   */
  private View view2131755880;

  @UiThread
  public StudentSchoolAttendanceFragment_ViewBinding(final StudentSchoolAttendanceFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if source lacks the id or the view has the wrong type, so the layout must
    // contain every bound id.
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.textViewTime = Utils.findRequiredViewAsType(source, R.id.textView_time, "field 'textViewTime'", TextView.class);
    target.textViewAllCount = Utils.findRequiredViewAsType(source, R.id.textView_allCount, "field 'textViewAllCount'", TextView.class);
    target.textViewNormalCount = Utils.findRequiredViewAsType(source, R.id.textView_normalCount, "field 'textViewNormalCount'", TextView.class);
    target.textViewAbnormal = Utils.findRequiredViewAsType(source, R.id.textView_abnormal, "field 'textViewAbnormal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_refresh, "field 'buttonRefresh' and method 'onViewClicked'");
    target.buttonRefresh = Utils.castView(view, R.id.button_refresh, "field 'buttonRefresh'", Button.class);
    view2131755880 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so
    // rapid taps do not each start a request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentSchoolAttendanceFragment target = this.target;
    // A second unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutProgress = null;
    target.textViewTime = null;
    target.textViewAllCount = null;
    target.textViewNormalCount = null;
    target.textViewAbnormal = null;
    target.buttonRefresh = null;
    target.container = null;

    // Detaching the listener stops the button from keeping a reference back to the fragment.
    view2131755880.setOnClickListener(null);
    view2131755880 = null;
  }
}
