/*
 * Connects TasksManagerActivity's annotated fields to their views and its back button to
 * onViewClicked. Each required view is found by id under the given root, cast to the field's type
 * and assigned; the back button also gets a debouncing click listener. unbind clears every field
 * and the click listener, and can only be called once.
 */
package com.norvonix.primary.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class TasksManagerActivity_ViewBinding implements Unbinder {
  private TasksManagerActivity target;

  /**
   * Holds the back button so unbind can detach its click listener.
   */
  private View view2131755234;

  @UiThread
  public TasksManagerActivity_ViewBinding(TasksManagerActivity target) {
    // With no root given, views are searched under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TasksManagerActivity_ViewBinding(final TasksManagerActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that need this view, for the error raised
    // when it is absent.
    view = Utils.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack' and method 'onViewClicked'");
    target.publicHeadBack = Utils.castView(view, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    view2131755234 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.layoutInfoError = Utils.findRequiredViewAsType(source, R.id.layout_nothing, "field 'layoutInfoError'", LinearLayout.class);
    target.textMsgError = Utils.findRequiredViewAsType(source, R.id.text_msg_error, "field 'textMsgError'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TasksManagerActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.layoutInfoError = null;
    target.textMsgError = null;

    view2131755234.setOnClickListener(null);
    view2131755234 = null;
  }
}
