/*
 * Connects a MainPersonalFragment's header, student details, grid and progress views to its
 * fields, and routes header button clicks to onViewClicked. The caller passes the inflated root
 * view as source. unbind clears every field and detaches the click listener, and it may run only
 * once per binding.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class MainPersonalFragment_ViewBinding implements Unbinder {
  private MainPersonalFragment target;

  /**
   * Held only so unbind can detach the click listener, since target.publicHeadIn is nulled before
   * that happens.
   */
  private View publicHeadInView;

  @UiThread
  public MainPersonalFragment_ViewBinding(final MainPersonalFragment target, View source) {
    this.target = target;

    target.stuNameTxt = Utils.findRequiredViewAsType(source, R.id.stu_name_txt, "field 'stuNameTxt'", TextView.class);
    target.stuAgeTxt = Utils.findRequiredViewAsType(source, R.id.stu_age_txt, "field 'stuAgeTxt'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.manaGridView = Utils.findRequiredViewAsType(source, R.id.mana_gridView, "field 'manaGridView'", GridView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.changeChild = Utils.findRequiredViewAsType(source, R.id.changeChild, "field 'changeChild'", RelativeLayout.class);
    // The view is fetched once and cast separately, so the same instance serves both as the field
    // value and as the click source.
    View view = Utils.findRequiredView(source, R.id.public_head_in, "field 'publicHeadIn' and method 'onViewClicked'");
    target.publicHeadIn = Utils.castView(view, R.id.public_head_in, "field 'publicHeadIn'", Button.class);
    publicHeadInView = view;
    // The debouncing listener drops clicks that come in quick succession, so rapid taps call
    // onViewClicked fewer times than they land.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainPersonalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stuNameTxt = null;
    target.stuAgeTxt = null;
    target.imageView = null;
    target.manaGridView = null;
    target.publicHeadTitle = null;
    target.changeChild = null;
    target.publicHeadIn = null;
    target.layoutProgress = null;

    // Removing the listener drops the view's hold on the anonymous listener, which keeps a
    // reference to the fragment.
    publicHeadInView.setOnClickListener(null);
    publicHeadInView = null;
  }
}
