/*
 * Binds and releases MainClassSpaceFragment's view fields. The constructor looks up each id in the
 * inflated view, checks its type and stores it in the matching field. unbind nulls every field and
 * drops the fragment reference.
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
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class MainClassSpaceFragment_ViewBinding implements Unbinder {
  private MainClassSpaceFragment target;

  @UiThread
  public MainClassSpaceFragment_ViewBinding(MainClassSpaceFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type.
    target.publicChange = Utils.findRequiredViewAsType(source, R.id.public_change, "field 'publicChange'", RelativeLayout.class);
    target.publicTitleRight = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicTitleRight'", Button.class);
    target.publicSelect = Utils.findRequiredViewAsType(source, R.id.public_select, "field 'publicSelect'", TextView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.manaGridView = Utils.findRequiredViewAsType(source, R.id.mana_gridView, "field 'manaGridView'", GridView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.layout_head = Utils.findRequiredViewAsType(source, R.id.layout_head, "field 'layout_head'", RelativeLayout.class);
    target.recordChooseFab = Utils.findRequiredViewAsType(source, R.id.record_choose_fab, "field 'recordChooseFab'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainClassSpaceFragment target = this.target;
    // A second unbind throws, because the target reference is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields releases the views, so code that runs after unbinding must check them
    // for null.
    target.publicChange = null;
    target.publicTitleRight = null;
    target.publicSelect = null;
    target.publicHeadTitle = null;
    target.manaGridView = null;
    target.layoutProgress = null;
    target.layout_head = null;
    target.recordChooseFab = null;
  }
}
