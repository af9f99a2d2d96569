/*
 * Binds SystemDialogActivity's title, message, divider image and two buttons from a view tree into
 * its fields, and routes clicks on both buttons to its onViewClicked. The one-argument constructor
 * binds against the activity's decor view. unbind reverses both steps and throws if it is called a
 * second time.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class SystemDialogActivity_ViewBinding implements Unbinder {
  private SystemDialogActivity target;

  /**
   * Keeps the btn_neg view so unbind can detach its click listener after the target's fields have
   * been nulled.
   */
  private View view2131755712;

  /**
   * Keeps the btn_pos view for the same reason.
   */
  private View view2131755713;

  @UiThread
  public SystemDialogActivity_ViewBinding(SystemDialogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SystemDialogActivity_ViewBinding(final SystemDialogActivity target, View source) {
    this.target = target;

    View view;
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.txtMsg = Utils.findRequiredViewAsType(source, R.id.txt_msg, "field 'txtMsg'", TextView.class);
    // The view is looked up once and used for both the typed field and the listener, and the
    // description names both uses so a missing id reports which.
    view = Utils.findRequiredView(source, R.id.btn_neg, "field 'btnNeg' and method 'onViewClicked'");
    target.btnNeg = Utils.castView(view, R.id.btn_neg, "field 'btnNeg'", Button.class);
    view2131755712 = view;
    // Both buttons call the same onViewClicked, which receives the clicked view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.imgLine = Utils.findRequiredViewAsType(source, R.id.img_line, "field 'imgLine'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_pos, "field 'btnPos' and method 'onViewClicked'");
    target.btnPos = Utils.castView(view, R.id.btn_pos, "field 'btnPos'", Button.class);
    view2131755713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SystemDialogActivity target = this.target;
    // Guards against a second unbind, since the target reference has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtTitle = null;
    target.txtMsg = null;
    target.btnNeg = null;
    target.imgLine = null;
    target.btnPos = null;

    // Clearing the listeners stops the buttons from holding the anonymous listeners, which
    // reference the activity.
    view2131755712.setOnClickListener(null);
    view2131755712 = null;
    view2131755713.setOnClickListener(null);
    view2131755713 = null;
  }
}
