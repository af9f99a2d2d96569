/*
 * Binds the activity's back control, two radio buttons, radio group and pager to its fields, and
 * routes back taps to onViewClicked. Each view is looked up by id under the given root and cast to
 * the field's type. A missing view or a wrong type throws an exception naming the field and, for
 * the back control, the method too. The back control's view is kept in a field so that unbind can
 * detach its listener as well as null every field. unbind may run once; a second call throws.
 */
package com.norvonix.primary.student_attendance;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.NoScrollViewPager;

public class StudentSchoolAttendanceActivity_ViewBinding implements Unbinder {
  private StudentSchoolAttendanceActivity target;

  private View publicHeadBackView;

  @UiThread
  public StudentSchoolAttendanceActivity_ViewBinding(StudentSchoolAttendanceActivity target) {
    // The window's decor view is used as the root, so all ids are searched across the activity's
    // full view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StudentSchoolAttendanceActivity_ViewBinding(final StudentSchoolAttendanceActivity target,
      View source) {
    this.target = target;

    View view;
    // The view is fetched once and used twice: cast for the field, and given the click listener
    // below.
    view = Utils.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack' and method 'onViewClicked'");
    target.publicHeadBack = Utils.castView(view, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    publicHeadBackView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs. onViewClicked
    // also applies its own fast-double-click check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.radioButtonLeft = Utils.findRequiredViewAsType(source, R.id.radioButton_left, "field 'radioButtonLeft'", RadioButton.class);
    target.radioButtonRight = Utils.findRequiredViewAsType(source, R.id.radioButton_right, "field 'radioButtonRight'", RadioButton.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NoScrollViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentSchoolAttendanceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicHeadBack = null;
    target.radioButtonLeft = null;
    target.radioButtonRight = null;
    target.radioGroup = null;
    target.viewPager = null;

    // The listener is removed so that the back view no longer calls into the activity after
    // unbinding.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
