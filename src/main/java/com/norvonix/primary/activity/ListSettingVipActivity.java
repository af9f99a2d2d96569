/*
 * Shows the signed-in student's membership screen: avatar, rights list, membership status text and
 * a pay button whose action depends on the pay mode. initView builds the views and first fills the
 * status from the rights already stored by AppRightUtil. Each onResume then fetches fresh rights
 * from the server, saves them through AppRightUtil and calls refreshVIPInfo again, so the status
 * text follows the latest saved rights.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.RightInfoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ListSettingVipActivity extends BasicAppCompatActivity {
	ListView listView;
	ImageView headImg;
	ImageView vipIcon;
	Button btnVipPay;
	ImageView btnBackPrev;
	ScrollView scrollView;
	TextView txtVipExpire;
	private boolean isTermPay;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting_vip);

		initView();
	}

	/**
	 * Must run after setContentView, since every lookup here reads the main_setting_vip layout;
	 * refreshVIPInfo at the end needs vipIcon, txtVipExpire and btnVipPay already assigned.
	 */
	private void initView() {
		super.initLayout("我的会员", true, false, "确认");
		vipIcon = (ImageView) findViewById(R.id.icon_vip);
		txtVipExpire = (TextView) findViewById(R.id.txt_vip_expire);
		btnBackPrev = (ImageView) findViewById(R.id.public_head_back);
		btnBackPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btnVipPay = (Button) findViewById(R.id.btn_pay_vip);
		isTermPay = AppRightUtil.getStudentRight().is_term_pay;
		// In pay mode 1 the button only shows a toast asking the user to open membership at
		// school; in any other mode it opens NewPayWebActivity.
		if (AppRightUtil.getPayMode() == 1) {
			btnVipPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "请到学校开通会员",
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			btnVipPay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ListSettingVipActivity.this,
							NewPayWebActivity.class);
					startActivity(intent);
				}
			});
		}
		listView = (ListView) findViewById(R.id.list_right_view);
		listView.setAdapter(new RightInfoAdapter(this));
		scrollView = (ScrollView) findViewById(R.id.main_setting_scroll);
		// Scrolls the page back to the top after the content is set.
		scrollView.smoothScrollTo(0, 0);
		headImg = (ImageView) findViewById(R.id.img_stu_head);
		StudentItem item = UserDataManager.getInstance().getStudentiterm();
		GlideUtil.showImage(this,item.picture_url, headImg);
		refreshVIPInfo();
	}

	/**
	 * Does nothing when no rights are stored. The else branch never hides vipIcon, so once it is
	 * shown it stays visible for the rest of this screen.
	 */
	public void refreshVIPInfo() {
		AppRightConfig appRight = AppRightUtil.getStudentRight();
		if (appRight != null) {
			if (appRight.is_vip) {
				vipIcon.setVisibility(View.VISIBLE);
				String s = "您是会员,会员到期时间："+appRight.vip_expire_date;
				SpannableStringBuilder builder = new SpannableStringBuilder(s);
				// Highlight "会员" and the expiry date
				ForegroundColorSpan yellowSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_dark_orange));
				ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_dark_orange));
				// In the built string the characters at positions 2 to 3 are "会员", and the date
				// starts at position 12, right after the full-width colon; for a date "2024-09-01"
				// the second span covers positions 12 to 22.
				builder.setSpan(yellowSpan, 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Both spans use the same dark orange colour, whatever their names say.
				builder.setSpan(redSpan, 12, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtVipExpire.setText(builder);
				btnVipPay.setText("立即续费");
			} else {
				txtVipExpire.setText(R.string.school_pay_notice);
				btnVipPay.setText("立即开通");
			}
		}
	}

	private void requestRight() {
		// The key and value arrays are paired by position: student_id goes with the student id,
		// account_id with the account id.
		String[] key = { "student_id", "account_id" };
		Object[] val = { UserDataManager.getInstance().getStudentiterm().student_id, UserDataManager.getInstance().getUser().getAccount_id()};
		String s = Util.buildGetParams(2, key, val);
		MyAsyncHttpClient.get(getApplicationContext(), Macro.getStudentPrivileges + s, new MyJsonResponse() {

			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				// The response is saved before the status check, so stored rights are updated even
				// when the screen is not redrawn.
				AppRightUtil.saveStudentRight(response);

				// Skips the redraw when the inherited status field is 6 or 7.
				if (ListSettingVipActivity.this.status == 6 || ListSettingVipActivity.this.status == 7) {
					return;
				}
				refreshVIPInfo();
			}

			@Override
			public void onMyFailure(JSONObject response) {

				Toast.makeText(getApplicationContext(), "刷新vip权限失败！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The rights are fetched again on every resume, for example on returning from the pay
		// page.
		requestRight();
		MobclickAgent.onPageStart("打开会员");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("打开会员");
		MobclickAgent.onPause(this);
	}
}
