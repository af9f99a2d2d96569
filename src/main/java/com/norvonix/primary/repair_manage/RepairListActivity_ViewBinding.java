/*
 * Connects RepairListActivity's @BindView fields and @OnClick method to views found under a root
 * view, and disconnects them in unbind. Each required view is looked up by id, with a description
 * that is used in the error if the view is missing or has the wrong type. The back and create
 * views are kept here only so unbind can detach their click listeners. Both listeners go through
 * DebouncingOnClickListener before reaching onViewClicked.
 */
package com.norvonix.primary.repair_manage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.PullRecyclerView;

public class RepairListActivity_ViewBinding implements Unbinder {
  private RepairListActivity target;

  private View publicHeadBackView;
  private View btnCreateView;

  @UiThread
  public RepairListActivity_ViewBinding(RepairListActivity target) {
    // This form binds against the window's decor view, so it has to run after setContentView has
    // filled that view, as RepairListActivity.onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepairListActivity_ViewBinding(final RepairListActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click listener, which is why the message names
    // both.
    view = Utils.findRequiredView(source, R.id.public_head_back, "field 'publicHeadBack' and method 'onViewClicked'");
    target.publicHeadBack = Utils.castView(view, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    publicHeadBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", PullRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_create, "field 'btnCreate' and method 'onViewClicked'");
    target.btnCreate = Utils.castView(view, R.id.btn_create, "field 'btnCreate'", Button.class);
    btnCreateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RepairListActivity target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null stops the activity from holding its views after unbind.
    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.recyclerView = null;
    target.btnCreate = null;
    target.layoutProgress = null;

    // Clearing the listeners means the views no longer hold anonymous classes that reference the
    // activity.
    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
    btnCreateView.setOnClickListener(null);
    btnCreateView = null;
  }
}
