/*
 * Pop-up that prompts the user to buy or renew membership, depending on the member flag from
 * AppRightUtil. onCreate looks up the views, reads the flag and then fills in the text and
 * buttons. Non-members always get a purchase prompt. Members get a renewal prompt only when the
 * app type is 3 and their expiry date is less than five days away. Otherwise the layout's own text
 * is kept.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntegralPopup extends BasicActivity {

	private TextView wanrningTxt;
	private Button cancel;
	private Button queding;
	private boolean vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warning);
		initView();
		intData();
		setWarning();
	}

	private void setWarning() {
		if (vip) {
			setVip();
		} else {
			wanrningTxt.setText("您还不是会员哦，申请加入会员享受更多服务");
			cancel.setText("取消");
			queding.setText("立即购买");
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		// Set after both branches, so the confirm button opens the membership screen in every
		// case. For a member this replaces the identical listener that setVip may have set.
		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(IntegralPopup.this, ListSettingVipActivity.class));
				finish();
			}
		});
	}

	private void intData() {
		vip = AppRightUtil.isVip();
	}

	private void initView() {
		wanrningTxt = (TextView) findViewById(R.id.tv_meiridenglu);
		cancel = (Button) findViewById(R.id.bt_quxiao);
		queding = (Button) findViewById(R.id.bt_zuorengwu);
	}
	
	

	private void setVip() {
		// App type 3 is the only type checked here. For any other type a member sees the layout's
		// default text, and cancel gets no listener from this class.
		if (UserDataManager.getInstance().getAppType() == 3) {
			try {
				Calendar cale = Calendar.getInstance();
				Date newtime = cale.getTime();
				long new_time_long = newtime.getTime();

				String vip_time = AppRightUtil.getStudentRight().vip_expire_date;
				// The date carries no time, so it parses to midnight at the start of that day in
				// the device's default time zone. A ParseException is only printed, and the views
				// are left unchanged.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date vip_time_date = sdf.parse(vip_time);
				long vip_time_long = vip_time_date.getTime();

				long between = (vip_time_long - new_time_long);
				// The limit is 5 days, or 432,000,000 ms, which fits in an int. For example, an
				// expiry 3 days ahead gives a difference of about 259,200,000 and shows the
				// renewal text. A date already past gives a difference of 0 or less, and anything
				// more than 5 days ahead also falls outside the range; in both cases nothing is
				// changed.
				if (between < (1000 * 60 * 60 * 24 * 5) && between > 0) {
					wanrningTxt.setText("您的会员即将到截止日期，过期时间为" + vip_time);
					cancel.setText("取消");
					queding.setText("立即续费");
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							finish();
						}
					});
					queding.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startActivity(new Intent(IntegralPopup.this, ListSettingVipActivity.class));
							finish();
						}
					});
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
