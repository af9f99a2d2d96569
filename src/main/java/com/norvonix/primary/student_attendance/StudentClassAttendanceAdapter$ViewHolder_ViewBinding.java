/*
 * Binds the group title and the nested grid of one group row onto the outer list's holder, and can
 * release them. Both views are looked up by id under the inflated row and cast to their field
 * types. A missing or mistyped view throws an exception naming the field. unbind nulls both fields
 * and the stored target, and a repeated call throws.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.CommonGridView;

public class StudentClassAttendanceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private StudentClassAttendanceAdapter.ViewHolder target;

  @UiThread
  public StudentClassAttendanceAdapter$ViewHolder_ViewBinding(StudentClassAttendanceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.position = Utils.findRequiredViewAsType(source, R.id.position, "field 'position'", TextView.class);
    // The grid is cast to CommonGridView, so the row layout must declare that exact view class
    // under this id or binding fails.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", CommonGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentClassAttendanceAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.position = null;
    target.gridView = null;
  }
}
