/*
 * Single-screen password reset: the user requests a validation code for an account, then submits
 * the code and a new password. requestValidateCode sends a GET and, on code 0, starts a 60-second
 * cooldown on the code button. The submit button sends a second GET through requestValidate to
 * check the code. Only when that check returns code 0 does publishNotice post the account and the
 * MD5Utils.compile result of the password. The TimeCount field is created in initView and
 * cancelled in onDestroy so its ticks stop updating the button once the screen is gone.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;

import org.json.JSONObject;

public class ActivityForgetPwdActivity extends BasicAppCompatActivity {
	private ImageView mBtnBack;
	private Button mBtnPublish;
	private Button mBtnNext;
	private EditText phoneNumber;
	private EditText validateCode;
	private EditText pswd;
	private EditText pswdAgent;
	private TimeCount time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initView();
	}

	@Override
	public void onDestroy() {
		// time is null only if initView never ran.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	public void initView() {
		((TextView) findViewById(R.id.public_head_title)).setText("忘记密码");
		findViewById(R.id.public_head_in).setVisibility(View.GONE);
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.get_validate);
		mBtnNext = (Button) findViewById(R.id.next);
		phoneNumber = (EditText) findViewById(R.id.text_edit_new);
		validateCode = (EditText) findViewById(R.id.text_edit_code);
		pswd = (EditText) findViewById(R.id.text_edit_new_psd);
		pswdAgent = (EditText) findViewById(R.id.text_edit_new_psd_agent);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Only an empty account blocks the code request; the code and password fields are not
		// needed at this step.
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (phoneNumber.getText().toString().equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.account_null, Toast.LENGTH_SHORT).show();
					return;
				}
				requestValidateCode();
			}
		});
		
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = phoneNumber.getText().toString();
				String code = validateCode.getText().toString();
				String psw = pswd.getText().toString();
				String pswAgent = pswdAgent.getText().toString();
				if (title.equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.account_null, Toast.LENGTH_SHORT).show();
					return;
				}
				if (code.equals("")) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.validatecode_null, Toast.LENGTH_SHORT)
							.show();
					return;
				}

				// Password checks stop at the first failure: empty first field, mismatch (only
				// when the second field is non-empty), empty second field, then a length of 6 to
				// 20. For example, "abc123" typed twice passes and "abc12" twice gets the
				// too-short toast. Passing does not post the password yet; requestValidate must
				// first confirm the code.
				if ("".equals(psw)) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.input_pwd, Toast.LENGTH_SHORT).show();
				} else if (!psw.equals(pswAgent) && !"".equals(pswAgent)) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();
				} else if ("".equals(pswAgent)) {
					Toast.makeText(ActivityForgetPwdActivity.this,
							R.string.hint_new_pwd_again, Toast.LENGTH_SHORT)
							.show();
				} else if (psw != null && psw.length() < 6) {
					Toast.makeText(ActivityForgetPwdActivity.this, "新密码过短!",
							Toast.LENGTH_SHORT).show();
				} else if (psw != null && psw.length() > 20) {
					Toast.makeText(ActivityForgetPwdActivity.this, "新密码过长!",
							Toast.LENGTH_SHORT).show();
				} else {
					requestValidate();
				}

			}
		});
	}
	public void requestValidateCode() {
		String title = phoneNumber.getText().toString();
		String[] key = { "account_no" };
		Object[] value = { title };
		// In both GET calls the first argument equals the number of key/value pairs (1 here, 2 in
		// requestValidate).
		String params = Util.buildGetParams(1, key, value);
		MyAsyncHttpClient.get(this, Macro.getValidateCode + params,
				new MyJsonResponse() {
					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						parsePublishsonObject(response);
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						 // Code "20" in the failure reply gets an account-missing toast; any other
						 // code, including a missing one (optString gives ""), is shown as a
						 // network error.
						 String code = response.optString("code");
						 if(code != null && code.equals("20")){
							 Toast.makeText(ActivityForgetPwdActivity.this,
										"账号不存在！", Toast.LENGTH_SHORT).show();
						 }else{
						      Toast.makeText(ActivityForgetPwdActivity.this,
									R.string.net_error, Toast.LENGTH_SHORT)
									.show();
						 }
					}

				});
	}

	public void parsePublishsonObject(JSONObject json) {
		if (json != null) {
			// Defaults to 1 so a reply without "code" counts as a failure; only code 0 starts the
			// cooldown timer.
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.get_validate_success, Toast.LENGTH_SHORT)
						.show();
				time.start();
			} else {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.getcode_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void requestValidate() {
		String title = phoneNumber.getText().toString();
		String code = validateCode.getText().toString();
		String[] key = { "account_no", "validate_code" };
		Object[] value = { title, code };
		String params = Util.buildGetParams(2, key, value);
		MyAsyncHttpClient.get(this, Macro.validatePwdcode+params,
				new MyJsonResponse() {

					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						parseValidatesonObject(response);
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						// optInt gives 0 when the key is missing, which falls to the
						// validation-failed toast; -1 and -2 are shown as network errors.
						int code = response.optInt("code");
						if(code == -1 ||code == -2 ){
							Toast.makeText(ActivityForgetPwdActivity.this,
									R.string.net_error, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(ActivityForgetPwdActivity.this,
									"验证失败", Toast.LENGTH_SHORT).show();
						}
					}
		});
	}

	public void parseValidatesonObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				// The fields are read again here, after the server has accepted the code, so edits
				// made while the check was in flight are what get posted.
				publishNotice();
			} else {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.validate_code_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public void publishNotice() {
		String[] key = { "account_no", "new_password" };
		Object[] value = { phoneNumber.getText().toString(),
				MD5Utils.compile(pswd.getText().toString()) };
		RequestParams params = Util.buildPostParams(key, value);
		MyAsyncHttpClient.post(this, Macro.modifypwdBycode, params,
				new MyJsonResponse() {

					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						parsePublishsonsObject(response);
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(ActivityForgetPwdActivity.this,
								R.string.net_error, Toast.LENGTH_SHORT).show();
					}

				});
	}
	
	/**
	 * Like the other parsers, only code 0 counts: success closes the screen, and anything else
	 * leaves it open with a network-error toast.
	 */
	public void parsePublishsonsObject(JSONObject json) {
		if (json != null) {
			int code = json.optInt("code", 1);
			if (code == 0) {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.modify_pwd_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(ActivityForgetPwdActivity.this,
						R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Inner class so its callbacks can reach mBtnPublish; it keeps a reference to the Activity
	 * until cancelled.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			mBtnPublish.setText("获取验证码");
			mBtnPublish.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button is disabled on each tick rather than once at start, and is enabled again
			// in onFinish.
			mBtnPublish.setClickable(false);
			// Integer division truncates, e.g. 45500 ms left shows "45秒".
			mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
