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
import com.norvonix.primary.view.CommonGridView;
import com.norvonix.primary.view.ListViewForScrollView;

public class RepairDetailActivity_ViewBinding implements Unbinder {
  private RepairDetailActivity target;

  private View publicHeadBackView;

  @UiThread
  public RepairDetailActivity_ViewBinding(RepairDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RepairDetailActivity_ViewBinding(final RepairDetailActivity target, View source) {
    this.target = target;

    View view;
    target.publicHeadTitle = Utils.findRequiredViewAsType(source, R.id.public_head_title, "field 'publicHeadTitle'", TextView.class);
    target.publicHeadIn = Utils.findRequiredViewAsType(source, R.id.public_head_in, "field 'publicHeadIn'", TextView.class);
    target.dividerCenter = Utils.findRequiredView(source, R.id.divider_center, "field 'dividerCenter'");
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.btnLeft = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLeft'", Button.class);
    target.imageHead = Utils.findRequiredViewAsType(source, R.id.image_head, "field 'imageHead'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textType = Utils.findRequiredViewAsType(source, R.id.text_type, "field 'textType'", TextView.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_location, "field 'textLocation'", TextView.class);
    target.textContent = Utils.findRequiredViewAsType(source, R.id.text_content, "field 'textContent'", TextView.class);
    target.gridViewImage = Utils.findRequiredViewAsType(source, R.id.gridView_image, "field 'gridViewImage'", CommonGridView.class);
    target.listViewOperation = Utils.findRequiredViewAsType(source, R.id.listView_operation, "field 'listViewOperation'", ListViewForScrollView.class);
    target.layoutProgress = Utils.findRequiredViewAsType(source, R.id.layout_progress, "field 'layoutProgress'", RelativeLayout.class);
    target.layoutButton = Utils.findRequiredViewAsType(source, R.id.layout_button, "field 'layoutButton'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.public_head_back, "method 'onViewClicked'");
    publicHeadBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RepairDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.publicHeadTitle = null;
    target.publicHeadIn = null;
    target.dividerCenter = null;
    target.btnRight = null;
    target.btnLeft = null;
    target.imageHead = null;
    target.textName = null;
    target.textType = null;
    target.textLocation = null;
    target.textContent = null;
    target.gridViewImage = null;
    target.listViewOperation = null;
    target.layoutProgress = null;
    target.layoutButton = null;

    publicHeadBackView.setOnClickListener(null);
    publicHeadBackView = null;
  }
}
