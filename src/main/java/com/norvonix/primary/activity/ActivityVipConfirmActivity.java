/*
 * Shows a modal alert telling a non-member to join, then either closes or opens the membership
 * list. start passes an optional message that onCreate appends to the default text.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.view.DialogIosAlert;

/**
 * 提示提醒->会员
 */
public class ActivityVipConfirmActivity extends BasicActivity {

    /**
     * msg may be null or empty; then the dialog shows only the default text.
     */
    public static void start(Context context,@Nullable String msg) {
        Intent starter = new Intent(context, ActivityVipConfirmActivity.class);
        starter.putExtra("message",msg);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = "非会员提醒";
        String msg = "你当前还不是会员，申请加入，拥有更多惊喜";
        String message = null;
        Intent intent = getIntent();
        if (intent != null) {
            message = intent.getStringExtra("message");
        }
        // Neither back nor an outside tap can cancel the dialog, so one of the two buttons must be
        // chosen.
        DialogIosAlert dialogIosAlert = new DialogIosAlert(this)
          .builder()
          .setTitle(title)
          .setCancelable(false)
          .setCanceledOnTouchOutside(false);
        // A non-empty extra follows a comma, e.g. extra "X" gives the default text plus ",X".
        if (!TextUtils.isEmpty(message)){
          msg = new StringBuffer(msg).append(",").append(message).toString();
        }
        dialogIosAlert.setMsg(msg)
          .setNegativeButton("取消", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  finish();
              }
          })
          .setPositiveButton("确定", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Opens ListSettingVipActivity and finishes, so this alert screen is not left in
                  // the back stack.
                  Intent intent = new Intent();
                  intent.setClass(ActivityVipConfirmActivity.this, ListSettingVipActivity.class);
                  startActivity(intent);
                  finish();
              }
          })
          .show();

    }

    //点击其他地方时，销毁Activity
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

}
