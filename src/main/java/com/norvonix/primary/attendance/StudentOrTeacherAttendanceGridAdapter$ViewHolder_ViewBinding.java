/*
 * Connects a StudentOrTeacherAttendanceGridAdapter.ViewHolder to its row layout: the constructor
 * fills the holder's four view fields from the row by id, and unbind sets them back to null.
 */
package com.norvonix.primary.attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.SquareImageView;

public class StudentOrTeacherAttendanceGridAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StudentOrTeacherAttendanceGridAdapter.ViewHolder target;

  @UiThread
  public StudentOrTeacherAttendanceGridAdapter$ViewHolder_ViewBinding(StudentOrTeacherAttendanceGridAdapter.ViewHolder target,
          View source) {
    this.target = target;

    // findRequiredViewAsType throws if a view is missing or has another type, and it names the
    // field in the message.
    target.itemPhotoImageview = Utils.findRequiredViewAsType(source, R.id.item_photo_imageview, "field 'itemPhotoImageview'", SquareImageView.class);
    target.itemPhotoCheckbox = Utils.findRequiredViewAsType(source, R.id.item_photo_checkbox, "field 'itemPhotoCheckbox'", ImageView.class);
    target.studentName = Utils.findRequiredViewAsType(source, R.id.student_name, "field 'studentName'", TextView.class);
    target.sginTiem = Utils.findRequiredViewAsType(source, R.id.sgin_tiem, "field 'sginTiem'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentOrTeacherAttendanceGridAdapter.ViewHolder target = this.target;
    // target is cleared before the fields are, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemPhotoImageview = null;
    target.itemPhotoCheckbox = null;
    target.studentName = null;
    target.sginTiem = null;
  }
}
