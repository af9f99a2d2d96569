/*
 * Lets the current user change their password: the three fields are checked on the device, then
 * the old and new passwords are sent as MD5 digests to the password-change URL. The header action
 * and the modify button both run publishNotice, which validates and posts. A reply with code 0
 * removes the saved "password" config entry and finishes with RESULT_OK, so a caller that started
 * this screen for a result can react. Any other reply shows a toast and leaves the form open.
 * Umeng page tracking opens in onResume and closes in onPause.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

// 修改密码
public class ActivityModifyPwdActivity extends BasicAppCompatActivity {
	private EditText confirmpwd;
	private EditText newpwd;
	private EditText oldpwd;
	private ImageView mBtnBack;
	private Button mBtnModify;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}

	public void initView() {
		super.initLayout(pageTitle, true, true, "保存");
		// The header's "保存" action and the modify button both call publishNotice, so either one
		// submits the form.
		findViewById(R.id.public_head_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishNotice();
			}
		});
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnModify = (Button) findViewById(R.id.changepwd_btn_modify);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mBtnModify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				publishNotice();
			}
		});
		// publishNotice reads these three fields, and no click can arrive before onCreate returns,
		// so these lookups still come before any read.
		oldpwd = (EditText) findViewById(R.id.text_edit_old);
		newpwd = (EditText) findViewById(R.id.text_edit_new);
		confirmpwd = (EditText) findViewById(R.id.text_edit_renew);
	}

	/**
	 * Checks run in order and stop at the first failure, each showing one toast: any empty field,
	 * then new and confirmation not matching, then a new length outside 6..20. Example: "abc12"
	 * typed twice passes the empty and equality checks but stops at 5 < 6. The request is built
	 * only when every check passes.
	 */
	public void publishNotice() {
		// 获取当前用户的账号ID。
		Long accountid = UserDataManager.getInstance().getUser().account_id;
		String oldp = oldpwd.getText().toString();
		String newp = newpwd.getText().toString();
		String confirmp = confirmpwd.getText().toString();
		if (oldp.equals("")) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
		} else if (newp.equals("")) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
		} else if (confirmp.equals("")) {
			Toast.makeText(this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
		} else if (!newp.equals(confirmp)) {
			Toast.makeText(this, R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();
		} else if (newp.length() < 6) {
			Toast.makeText(this, "新密码过短！", Toast.LENGTH_SHORT).show();
		} else if (newp.length() > 20) {
			Toast.makeText(this, "新密码过长！", Toast.LENGTH_SHORT).show();
		} else {
			// buildPostParams pairs keys with values by position, so both arrays must keep the
			// same length and order; passwords leave the device only as MD5 digests.
			String[] key = { "account_id", "old_password", "new_password", "app_type" };
			Object[] value = { accountid, MD5Utils.compile(oldp), MD5Utils.compile(newp), MD5Utils.compile(confirmp) };
			RequestParams params = Util.buildPostParams(key, value);
			MyAsyncHttpClient.post(this, Macro.chPasswordUrl, params, new MyJsonResponse() {
				public void onMyFailure(JSONObject response) {
					super.onMyFailure(response);
					// Code 14 gets a message about the old password; any other failure code, or a
					// null body, is reported as a network problem.
					if (response != null && response.optInt("code") == 14) {
						Toast.makeText(getApplicationContext(), "修改密码失败，请检查原密码是否输入正确",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "密码修改失败,请检查网络", Toast.LENGTH_SHORT).show();
					}
				}

				public void onMySuccess(JSONObject response) {
					super.onMySuccess(response);
					// parsePublishsonObject shows its own success or error toast; the saved
					// password is cleared and the screen closed only on code 0.
					if (parsePublishsonObject(response)) {
						ShareUtil.getInstance().deleteConfig("password");
						setResult(RESULT_OK);
						finish();
					}
				}
			});
		}
	}

	/**
	 * 解析修改密码的结果。
	 * 
	 * @param json
	 *            服务器返回来的数据
	 * @return 当返回为true时表示修改成功，false表示失败。
	 */
	public boolean parsePublishsonObject(JSONObject json) {
		// Starts false, so a null body counts as failure and shows no toast.
		boolean ret = false;
		if (json != null) {
			// 解析返回的数据
			int response = json.optInt("code", 1);
			if (response == 0) {
				ret = true;
				Toast.makeText(this, R.string.modify_pwd_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.modify_pwd_error, Toast.LENGTH_SHORT).show();
			}
		}
		return ret;

	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket the page in analytics, so the two
		// calls must stay paired.
		MobclickAgent.onPageStart("密码修改");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("密码修改");
		MobclickAgent.onPause(this);
	}
}
