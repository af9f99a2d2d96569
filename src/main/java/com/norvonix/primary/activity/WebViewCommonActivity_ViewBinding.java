/*
 * Assigns WebViewCommonActivity's five Butter Knife fields from a view tree and clears them on
 * unbind. Every lookup is required, so a layout missing any id fails during binding, with an error
 * naming the field. There are no click bindings, so unbind only nulls the fields, and it throws if
 * called a second time.
 */
package com.norvonix.primary.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.tencent.smtt.sdk.WebView;

public class WebViewCommonActivity_ViewBinding implements Unbinder {
  private WebViewCommonActivity target;

  @UiThread
  public WebViewCommonActivity_ViewBinding(WebViewCommonActivity target) {
    // Uses the decor view so the ids are searched across the window's whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WebViewCommonActivity_ViewBinding(WebViewCommonActivity target, View source) {
    this.target = target;

    target.publicHeadBack = Utils.findRequiredViewAsType(source, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.publicHead = Utils.findRequiredViewAsType(source, R.id.public_head, "field 'publicHead'", RelativeLayout.class);
    // This id is also looked up by the activity's own findViewById, so the activity's webview and
    // webView fields end up as the same view.
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebViewCommonActivity target = this.target;
    // Stops a second unbind, since the target reference was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.publicHead = null;
    target.webview = null;
  }
}
