/*
 * Shows the about screen: reads the installed package's version name, then fills a shared header
 * and a version label. The back arrow closes the screen, the right-side header text is cleared,
 * and the title comes from the base class's pageTitle. Page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
package com.norvonix.primary.aboutus;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BasicAppCompatActivity {

	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		// initData must run before initView, because initView reads version to decide whether to
		// fill the label.
		initData();
		initView();
	}

	private void initData() {
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		ImageView titleBack = (ImageView) findViewById(R.id.public_head_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView right_btn = (TextView) findViewById(R.id.public_head_in);
		right_btn.setText("");
		TextView title = (TextView) findViewById(R.id.public_head_title);
		title.setText(pageTitle);
		if (version != null && version.length() != 0) {
			TextView versionTv = (TextView) findViewById(R.id.about_version);
			versionTv.setText("版本号：" + version);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("关于有为学堂");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("关于有为学堂");
		MobclickAgent.onPause(this);
	}

}
