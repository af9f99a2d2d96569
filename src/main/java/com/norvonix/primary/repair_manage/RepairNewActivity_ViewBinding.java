/*
 * Wires RepairNewActivity: fills its header, recycler, location and content inputs, progress
 * layout and topic text fields from the views under a root, and routes clicks on the head-in view,
 * the topic layout and the back button to target.onViewClicked, which tells them apart by the view
 * it receives. Every lookup is required, so a missing id fails here with the field or method named
 * in the description string. unbind clears the fields and all three listeners and may run once.
 */
package com.norvonix.primary.repair_manage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class RepairNewActivity_ViewBinding implements Unbinder {
  private RepairNewActivity target;

  private View viewIn;

  private View viewTopic;

  private View viewBack;

  @UiThread
  public RepairNewActivity_ViewBinding(RepairNewActivity target) {
    // The decor view is the root, so the activity's content view must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepairNewActivity_ViewBinding(final RepairNewActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the publicHeadIn field and its click listener; the raw view is kept
    // in viewIn so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.public_head_in, "field 'publicHeadIn' and method 'onViewClicked'");
    target.publicHeadIn = Utils.castView(view, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    viewIn = view;
    // The debouncing listener drops a click arriving before the main thread has run the re-enable
    // posted for the previous one; this gate is shared by all such listeners, so a quick tap on
    // another bound view is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.editLocation = Utils.findRequiredViewAsType(source, R.id.edit_location, "field 'editLocation'", EditText.class);
    target.editContent = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'editContent'", EditText.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.textTopic = Utils.findRequiredViewAsType(source, R.id.text_topic, "field 'textTopic'", TextView.class);
    // layout_topic and public_head_back have handlers but no fields, so they are held only in
    // viewTopic and viewBack.
    view = Utils.findRequiredView(source, R.id.layout_topic, "method 'onViewClicked'");
    viewTopic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'onViewClicked'");
    viewBack = view;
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
    RepairNewActivity target = this.target;
    // target is nulled right after the check, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this all seven view fields are null, so activity code running after unbind must not
    // touch them.
    target.publicHeadIn = null;
    target.publicHeadTitle = null;
    target.recyclerView = null;
    target.editLocation = null;
    target.editContent = null;
    target.layoutProgress = null;
    target.textTopic = null;

    // Each listener captures the activity, so it is detached before the stored view reference, the
    // only handle to it, is dropped.
    viewIn.setOnClickListener(null);
    viewIn = null;
    viewTopic.setOnClickListener(null);
    viewTopic = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
