/*
 * Binds StudentClassAttendanceActivity's annotated view fields and its back-button handler, and
 * releases them again in unbind. The one-argument constructor searches the window's decor view,
 * and each lookup goes through Utils, which fails with the quoted field or method name when a
 * required view is absent.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.NoScrollViewPager;

public class StudentClassAttendanceActivity_ViewBinding implements Unbinder {
  private StudentClassAttendanceActivity target;

  /**
   * Kept so that unbind can detach the back button's click listener.
   */
  private View view2131755234;

  @UiThread
  public StudentClassAttendanceActivity_ViewBinding(StudentClassAttendanceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentClassAttendanceActivity_ViewBinding(final StudentClassAttendanceActivity target,
      View source) {
    this.target = target;

    View view;
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
    target.radioButtonLeft = Utils.findRequiredViewAsType(source, R.id.radioButton_left, "field 'radioButtonLeft'", RadioButton.class);
    target.radioButtonCenter = Utils.findRequiredViewAsType(source, R.id.radioButton_center, "field 'radioButtonCenter'", RadioButton.class);
    target.radioButtonRight = Utils.findRequiredViewAsType(source, R.id.radioButton_right, "field 'radioButtonRight'", RadioButton.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'onViewClicked'");
    view2131755234 = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // on back calls onViewClicked only once.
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
    StudentClassAttendanceActivity target = this.target;
    // target is nulled on the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
    target.viewPager = null;
    target.radioButtonLeft = null;
    target.radioButtonCenter = null;
    target.radioButtonRight = null;
    target.layoutProgress = null;

    // Removing the listener drops its reference to the activity, which it holds through the final
    // target parameter.
    view2131755234.setOnClickListener(null);
    view2131755234 = null;
  }
}
