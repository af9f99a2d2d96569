/*
 * Binds StudentOrTeacherAttendanceActivity's view fields by resource id and routes clicks on the
 * back, history and sign views to the activity's onClick. The constructor looks each view up in
 * the given root, casts it to the field's type and assigns it. It also keeps the three clickable
 * views so that unbind can detach their listeners. unbind clears every field and listener, and can
 * run only once.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class StudentOrTeacherAttendanceActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings are already cleared.
   */
  private StudentOrTeacherAttendanceActivity target;

  /**
   * Kept only so that unbind can remove their click listeners.
   */
  private View publicHeadBackView;
  private View publicHeadInView;
  private View stuTeaAttendanceBtnSignView;

  @UiThread
  public StudentOrTeacherAttendanceActivity_ViewBinding(
      StudentOrTeacherAttendanceActivity target) {
    // Searches the window's decor view, so the activity must call setContentView before binding,
    // as onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentOrTeacherAttendanceActivity_ViewBinding(final StudentOrTeacherAttendanceActivity target,
      View source) {
    this.target = target;

    View view;
    // Fails with an exception whose message uses this description if the layout has no such id.
    view = Utils.findRequiredView(source, R.id.public_head_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = Utils.castView(view, R.id.public_head_back, "field 'mBtnBack'", ImageView.class);
    publicHeadBackView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's posted
    // reset, so a double tap does not call onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // Finds the view and casts it to the field type in one step; a wrong type also fails with the
    // description.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.public_head_in, "field 'mBtnHistroy' and method 'onClick'");
    target.mBtnHistroy = Utils.castView(view, R.id.public_head_in, "field 'mBtnHistroy'", TextView.class);
    publicHeadInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'mGridView'", GridView.class);
    target.mLayoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'mLayoutProgress'", RelativeLayout.class);
    target.stuTeaAttendanceTextviewDate = Utils.findRequiredViewAsType(source, R.id.stu_tea_attendance_textview_date, "field 'stuTeaAttendanceTextviewDate'", TextView.class);
    target.stuTeaAttendanceTextviewClass = Utils.findRequiredViewAsType(source, R.id.stu_tea_attendance_textview_class, "field 'stuTeaAttendanceTextviewClass'", TextView.class);
    target.stuTeaAttendanceTextviewCount = Utils.findRequiredViewAsType(source, R.id.stu_tea_attendance_textview_count, "field 'stuTeaAttendanceTextviewCount'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.stu_tea_attendance_checkBox, "field 'mCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.stu_tea_attendance_btn_sign, "field 'stuTeaAttendanceBtnSign' and method 'onClick'");
    target.stuTeaAttendanceBtnSign = Utils.castView(view, R.id.stu_tea_attendance_btn_sign, "field 'stuTeaAttendanceBtnSign'", TextView.class);
    stuTeaAttendanceBtnSignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", RelativeLayout.class);
    target.stuTeaAttendanceTextviewSelectCount = Utils.findRequiredViewAsType(source, R.id.stu_tea_attendance_textview_selectCount, "field 'stuTeaAttendanceTextviewSelectCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentOrTeacherAttendanceActivity target = this.target;
    // target is nulled just below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnBack = null;
    target.mTitle = null;
    target.mBtnHistroy = null;
    target.mGridView = null;
    target.mLayoutProgress = null;
    target.stuTeaAttendanceTextviewDate = null;
    target.stuTeaAttendanceTextviewClass = null;
    target.stuTeaAttendanceTextviewCount = null;
    target.mCheckBox = null;
    target.stuTeaAttendanceBtnSign = null;
    target.bottomLayout = null;
    target.stuTeaAttendanceTextviewSelectCount = null;

    // Removing the listeners stops the views from calling into the activity after its fields are
    // cleared.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    publicHeadInView.setOnClickListener(null);
    publicHeadInView = null;
    stuTeaAttendanceBtnSignView.setOnClickListener(null);
    stuTeaAttendanceBtnSignView = null;
  }
}
