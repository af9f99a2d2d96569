/*
 * Binds the three views of one student cell in the attendance grid onto its holder, and can later
 * release them. The constructor looks up each view by id inside the inflated cell and casts it to
 * the field's type; a missing id or a wrong type throws an exception whose text names the field.
 * unbind empties the holder's fields and forgets the target, so it can run only once per binding.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class StudentClassAttendanceAdapter$StudentPositionAttendanceAdapter$Holder_ViewBinding implements Unbinder {
  private StudentClassAttendanceAdapter.StudentPositionAttendanceAdapter.Holder target;

  @UiThread
  public StudentClassAttendanceAdapter$StudentPositionAttendanceAdapter$Holder_ViewBinding(
      StudentClassAttendanceAdapter.StudentPositionAttendanceAdapter.Holder target, View source) {
    this.target = target;

    // Each lookup searches only under source, the cell's root view, so the ids must exist in the
    // cell layout that the grid adapter inflates.
    target.imageHead = Utils.findRequiredViewAsType(source, R.id.image_head, "field 'imageHead'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_time, "field 'textTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentClassAttendanceAdapter.StudentPositionAttendanceAdapter.Holder target = this.target;
    // A second unbind finds the target already null and fails here instead of quietly doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before its fields, so the binding keeps no reference to the holder
    // afterwards.
    this.target = null;

    target.imageHead = null;
    target.textName = null;
    target.textTime = null;
  }
}
