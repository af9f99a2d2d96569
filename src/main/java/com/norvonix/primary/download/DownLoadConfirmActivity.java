/*
 * Confirmation screen for downloading the URL passed as the "url" extra by
 * startDownLoadConfirmActivity. initView checks Wi-Fi once, sets isAutoDownload and chooses the
 * message. Pressing apply hands the URL and that flag to TasksManager, which starts the transfer
 * at once only when the flag is set, and any button press or stray touch then closes the screen.
 */
package com.norvonix.primary.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.T;

public class DownLoadConfirmActivity extends BasicActivity {

	private Button btn_apply;
	private Button btn_cancle;
	private boolean isAutoDownload = false;
	private String url;

	private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_apply:
				download();
				break;

			default:
				break;
			}
			// finish runs after every click, so both buttons close the screen, apply only after
			// the task has been queued.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_confirm);
		url = getIntent().getStringExtra("url");
		initView();
	}

	private void initView() {
		btn_apply = (Button) findViewById(R.id.btn_apply);
		btn_apply.setOnClickListener(mOnCLickListener);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		btn_cancle.setOnClickListener(mOnCLickListener);
		TextView title = (TextView) findViewById(R.id.switch_txt);
		title.setText("确认下载");
		TextView switch_msg = (TextView) findViewById(R.id.switch_msg);
		// The network is checked only once, at creation, and the flag set here is used even if
		// Wi-Fi changes before apply is pressed.
		if (Utils.isWifiConnected(this)) {
			switch_msg.setText("当前网络WIFI已连接，点击确定将自动开始下载");
			isAutoDownload = true;
		} else {
			switch_msg.setText("当前网络没有WIFI连接，点击确定将任务添加进管理器，如需下载请进入下载管理手动开始下载");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private void download() {
		// The flag decides whether TasksManager starts the transfer now or only records the task
		// for a later manual start.
		TasksManager.getImpl().addTask(url, isAutoDownload);
		if (isAutoDownload) {
			T.show(DownLoadConfirmActivity.this,
					"WIFI环境下将自动下载，保存的路径在:" + FileUtil.getDownloadImageFile(BbcApplication.context), 1);
		} else {
			T.show(DownLoadConfirmActivity.this,
					"当前网络没有WIFI连接,需要在设置界面手动下载，保存的路径在:" + FileUtil.getDownloadImageFile(BbcApplication.context), 1);
		}

	}

	public static void startDownLoadConfirmActivity(String url, Activity activity) {
		Intent intent = new Intent(activity, DownLoadConfirmActivity.class);
		intent.putExtra("url", url);
		// SINGLE_TOP reuses this screen if it is already on top, so a repeated request does not
		// stack a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
