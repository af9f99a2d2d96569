/*
 * Connects a MainFunHomeActivity's web view and header views to its fields by resource id, and
 * clears them again on unbind. The one-argument constructor searches the activity's whole window,
 * so it must be called after the content view is set.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.tencent.smtt.sdk.WebView;

public class MainFunHomeActivity_ViewBinding implements Unbinder {
  private MainFunHomeActivity target;

  @UiThread
  public MainFunHomeActivity_ViewBinding(MainFunHomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainFunHomeActivity_ViewBinding(MainFunHomeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a changed layout
    // fails here rather than later.
    target.webView = Utils.findRequiredViewAsType(source, R.id.fun_home_webview, "field 'webView'", WebView.class);
    target.publicTitleLeft = Utils.findRequiredViewAsType(source, R.id.public_head_back, "field 'publicTitleLeft'", ImageView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicTitleRight = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicTitleRight'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFunHomeActivity target = this.target;
    // A second unbind call throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes a later unbind hit the guard above.
    this.target = null;

    target.webView = null;
    target.publicTitleLeft = null;
    target.publicHeadTitle = null;
    target.publicTitleRight = null;
  }
}
