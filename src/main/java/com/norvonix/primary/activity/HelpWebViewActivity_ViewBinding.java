/*
 * Binds HelpWebViewActivity's webView and progressLayout fields by looking up their ids in a view,
 * the window's decor view by default. unbind nulls both fields and the target, so a second unbind
 * throws IllegalStateException.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.tencent.smtt.sdk.WebView;

public class HelpWebViewActivity_ViewBinding implements Unbinder {
  private HelpWebViewActivity target;

  @UiThread
  public HelpWebViewActivity_ViewBinding(HelpWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpWebViewActivity_ViewBinding(HelpWebViewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the string
    // names the field in that error.
    target.webView = Utils.findRequiredViewAsType(source, R.id.help_webview, "field 'webView'", WebView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'progressLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progressLayout = null;
  }
}
