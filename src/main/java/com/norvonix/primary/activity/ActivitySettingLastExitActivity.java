/*
 * Asks before signing out. Both buttons share one listener, and only the apply button runs exit()
 * before the screen closes; cancel, or any touch the buttons don't take, just closes it. exit()
 * starts the IM logout, unbinds the push service, removes the saved password and opens Login on a
 * fresh task.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.bindService.TecentBindService;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.ShareUtil;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

/**
 * 退出登录确认：确定后退出IM和推送，清除保存的密码，回到登录页。
 */
public class ActivitySettingLastExitActivity extends BasicActivity {

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_apply) {
				exit();
			}
			// finish() runs for both buttons; after apply, Login has already been started.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_confirm);
		((TextView) findViewById(R.id.switch_txt)).setText("退出登录");
		((TextView) findViewById(R.id.switch_msg)).setText("确定要退出当前账号吗？");
		findViewById(R.id.btn_apply).setOnClickListener(mOnCLickListener);
		findViewById(R.id.btn_cancle).setOnClickListener(mOnCLickListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch the buttons don't consume closes the screen without signing out.
		finish();
		return true;
	}

	private void exit() {
		// The logout result is only logged; the rest of exit() runs right away without waiting for
		// it.
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				L.d("ActivitySettingLastExitActivity", "logout failed. code: " + code + " errmsg: " + desc);
			}

			@Override
			public void onSuccess() {
				L.i("ActivitySettingLastExitActivity", "登出成功");
			}
		});
		TecentBindService.unbindService(getApplicationContext());
		ShareUtil.getInstance().deleteConfig("password");
		Intent intent = new Intent(this, Login.class);
		// NEW_TASK with CLEAR_TASK removes every activity of the old session, so pressing back
		// from Login does not return to signed-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
