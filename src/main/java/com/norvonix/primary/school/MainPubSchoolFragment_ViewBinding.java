/*
 * Connects the views of a MainPubSchoolFragment layout to the fragment's fields and later releases
 * them. The constructor looks up each view by id under the given root and assigns it to the
 * matching field. unbind nulls the same fields and the stored target, so it may run only once per
 * binding.
 */
package com.norvonix.primary.school;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.norvonix.primary.view.InputMessageView;
import com.youth.banner.Banner;

public class MainPubSchoolFragment_ViewBinding implements Unbinder {
  private MainPubSchoolFragment target;

  @UiThread
  public MainPubSchoolFragment_ViewBinding(MainPubSchoolFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or has the wrong type, naming the field in the
    // message, so the layout must contain every id listed here.
    target.publishBtn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publishBtn'", TextView.class);
    target.public_head_title = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'public_head_title'", TextView.class);
    target.layout_head_school = Utils.findRequiredViewAsType(source, R.id.layout_head_school, "field 'layout_head_school'", RelativeLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_school_fragment, "field 'mListView'", MainSchoolListView.class);
    // mProgress is kept as a plain View, so no type cast is checked for it.
    target.mProgress = Utils.findRequiredView(source, R.id.progress_school_fragment, "field 'mProgress'");
    target.mInputView = Utils.findRequiredViewAsType(source, R.id.inputview_school_show, "field 'mInputView'", InputMessageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainPubSchoolFragment target = this.target;
    // A second unbind call lands here, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publishBtn = null;
    target.public_head_title = null;
    target.layout_head_school = null;
    target.banner = null;
    target.mListView = null;
    target.mProgress = null;
    target.mInputView = null;
  }
}
