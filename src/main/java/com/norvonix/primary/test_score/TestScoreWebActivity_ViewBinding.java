/*
 * Binds the four header and WebView fields of TestScoreWebActivity by view ID and clears them
 * again on unbind. Each lookup requires the view to exist with the given type. The description
 * strings name the field in the error that is raised when a lookup fails.
 */
package com.norvonix.primary.test_score;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvonix.primary.R;
import com.tencent.smtt.sdk.WebView;

public class TestScoreWebActivity_ViewBinding implements Unbinder {
  private TestScoreWebActivity target;

  @UiThread
  public TestScoreWebActivity_ViewBinding(TestScoreWebActivity target) {
    // Without an explicit root view, the lookups search the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestScoreWebActivity_ViewBinding(TestScoreWebActivity target, View source) {
    this.target = target;

    target.publicHeadBack = Utils.findRequiredViewAsType(source, R.id.public_head_back, "field 'publicHeadBack'", ImageView.class);
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.WebView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestScoreWebActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to the bound views.
    target.publicHeadBack = null;
    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.webView = null;
  }
}
