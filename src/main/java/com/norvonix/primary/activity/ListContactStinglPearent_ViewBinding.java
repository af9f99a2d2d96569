/*
 * Binds the activity's header, list and progress views by resource id and clears them again. Each
 * constructor looks up every view in a source view and assigns it to the matching package-private
 * field of the target. unbind then nulls those fields and forgets the target.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;

public class ListContactStinglPearent_ViewBinding implements Unbinder {
  private ListContactStinglPearent target;

  @UiThread
  public ListContactStinglPearent_ViewBinding(ListContactStinglPearent target) {
    // Uses the window's decor view as the source, so the content view must already be set when
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListContactStinglPearent_ViewBinding(ListContactStinglPearent target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the requested type; the quoted field name
    // goes into that error message.
    target.publicHeadBack = Utils.findRequiredViewAsType(source, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListContactStinglPearent target = this.target;
    // A second call to unbind fails here because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.listview = null;
    target.layoutProgress = null;
  }
}
