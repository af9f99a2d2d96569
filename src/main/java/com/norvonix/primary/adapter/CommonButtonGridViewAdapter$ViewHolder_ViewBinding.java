/*
 * Binds the six views of a CommonButtonGridViewAdapter.ViewHolder by resource id and releases them
 * again. ButterKnife.bind in the holder's constructor locates this class by the holder's binary
 * name plus _ViewBinding. The constructor fills the fields, and unbind sets them to null and
 * allows only one release.
 */
package com.norvonix.primary.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class CommonButtonGridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CommonButtonGridViewAdapter.ViewHolder target;

  /**
   * Each lookup fails with an exception naming the field if the id is missing from the item layout
   * or the view has the wrong type.
   */
  @UiThread
  public CommonButtonGridViewAdapter$ViewHolder_ViewBinding(CommonButtonGridViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.itemStudentButtonImage = Utils.findRequiredViewAsType(source, R.id.item_student_button_image, "field 'itemStudentButtonImage'", ImageView.class);
    target.itemStudentButtonDot = Utils.findRequiredViewAsType(source, R.id.item_student_button_dot, "field 'itemStudentButtonDot'", ImageView.class);
    target.itemStudentButtonText = Utils.findRequiredViewAsType(source, R.id.item_student_button_text, "field 'itemStudentButtonText'", TextView.class);
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
    target.dividerSlender = Utils.findRequiredView(source, R.id.divider_slender, "field 'dividerSlender'");
    target.dividerThick = Utils.findRequiredView(source, R.id.divider_thick, "field 'dividerThick'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonButtonGridViewAdapter.ViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemStudentButtonImage = null;
    target.itemStudentButtonDot = null;
    target.itemStudentButtonText = null;
    target.view = null;
    target.dividerSlender = null;
    target.dividerThick = null;
  }
}
