/*
 * Verifies the current device for the signed-in user by sending a verification code and checking
 * it together with the device serial. Account details come from UserDataManager, not from the
 * intent. requestValidateCode shows a message naming where the code went and starts the 60-second
 * TimeCount. requestValidate sends the code, and a code-0 reply runs login, which saves account,
 * password and app type and opens MainActivity. The progress bar is hidden on request failures and
 * on login.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.ImeiUtil;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;

import org.json.JSONObject;

public class GetVerificationCodeActivity extends BasicAppCompatActivity {
    
    private Button mBtnPublish;
    private Button mBtnNext;
    private ImageView mBtnBack;
    private TextView validateCode;
    private long mAccount_id;
    private String mFirstAccount;
    private String mAccount;
    private long mStudent_id = 0;
    private int mType;
    private TimeCount time;
    private ProgressBar mProgress;
    private TextView tips;
    Context mApplication;
    private int appType;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getverification);
        mApplication = BbcApplication.context;
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        time.cancel();
        super.onDestroy();
    }

    private void initData() {
	// The account fields are read from the in-memory user, so a user must already be loaded in
	// UserDataManager when this screen opens.
	user = UserDataManager.getInstance().getUser();
	mAccount_id = user.account_id;
	mAccount = user.account_no;
	mType = user.account_type;
    }

    public void initView() {
	((TextView)findViewById(R.id.public_head_title)).setText("身份验证");
	mProgress = (ProgressBar) findViewById(R.id.getVerification_progress);

	mBtnBack = (ImageView) findViewById(R.id.public_head_back);
	mBtnPublish = (Button) findViewById(R.id.get_validate);
	mBtnNext = (Button) findViewById(R.id.next);
	validateCode = (TextView) findViewById(R.id.text_edit_code);
	tips = (TextView) findViewById(R.id.getverification_tips);
	
	mBtnNext.setText("确定");
	tips.setText("为保证您的账号安全，当前设备需进行身份验证，通过后下次无需验证。验证码30分钟内有效。");

	mBtnBack.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		GetVerificationCodeActivity.this.finish();
	    }
	});

	mBtnPublish.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		requestValidateCode();
		mBtnPublish.setEnabled(false);
	    }
	});
	// 60000 ms with 1000 ms ticks locks the send button for one minute and shows the seconds left.
	time = new TimeCount(60000, 1000);
	mBtnNext.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Only an empty code is rejected locally; any other text goes to the server.
		if (validateCode.getText().toString().equals("")) {
		    Toast.makeText(GetVerificationCodeActivity.this, R.string.validatecode_null, Toast.LENGTH_SHORT)
			    .show();
		} else {
		    requestValidate();
		    mBtnNext.setEnabled(false);
		}
	    }

	});
	findViewById(R.id.public_head_in).setVisibility(View.GONE);
    }

    // 请求验证码
    public void requestValidateCode() {
	String params = null;
	// App type 3 adds the selected student's id, and the count passed to buildGetParams matches
	// the number of pairs.
	if (UserDataManager.getInstance().getAppType() == 3) {
	    String[] keyArr = { "account_no", "student_id" };
	    Object[] valueArr = { mAccount, UserDataManager.getInstance().getStudentiterm().student_id };
	    params = Util.buildGetParams(2, keyArr, valueArr);
	} else {
	    String[] keyArr = { "account_no" };
	    Object[] valueArr = { mAccount };
	    params = Util.buildGetParams(1, keyArr, valueArr);
	}
	MyAsyncHttpClient.get(GetVerificationCodeActivity.this, Macro.getNewValidateCode + params,
		new MyJsonResponse() {
		    @Override
		    public void onMySuccess(JSONObject response) {
			super.onMySuccess(response);
			parsePublishsonObject(response);
		    }

		    @Override
		    public void onMyFailure(JSONObject response) {
			super.onMyFailure(response);
			mBtnPublish.setEnabled(true);
			mBtnNext.setEnabled(true);
			dismissObtaining();
			Toast.makeText(GetVerificationCodeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
		    }
		});
    }

    /**
     * A reply with code 0 shows where the code was sent and starts the countdown. A missing
     * first_account_no gives an empty string and names mAccount. Any other code re-enables the
     * send button.
     */
    public void parsePublishsonObject(JSONObject jsonObj) {
	if (jsonObj != null) {
	    int result = jsonObj.optInt("code", 1);
	    if (0 == result) {
		JSONObject dataObj = null;
		dataObj = jsonObj.optJSONObject("target");
		if (dataObj != null) {
		    mFirstAccount = dataObj.optString("first_account_no");
		}
		if (mFirstAccount != null && !mFirstAccount.isEmpty()) {
		    if (mFirstAccount.equals(mAccount)) {
			Toast.makeText(GetVerificationCodeActivity.this, "验证码已发至号码" + mAccount + ",请注意查收",
				Toast.LENGTH_LONG).show();
		    } else {
			Toast.makeText(GetVerificationCodeActivity.this,
				"验证码已发至第一监护人(" + mFirstAccount + ")" + ",请注意查收", Toast.LENGTH_LONG).show();
		    }
		} else {
		    Toast.makeText(GetVerificationCodeActivity.this, "验证码已发至号码" + mAccount + ",请注意查收",
			    Toast.LENGTH_LONG).show();
		}
		time.start();
	    } else {
		Toast.makeText(GetVerificationCodeActivity.this, R.string.getcode_error, Toast.LENGTH_SHORT).show();
		mBtnPublish.setEnabled(true);
	    }
	}
    }

    /**
     * Saves credentials before launching MainActivity, then returns RESULT_OK, hides the progress
     * bar and closes this screen.
     */
    private void login() {
	saveAccountPassword();
	Intent intent = new Intent();
	intent.setClass(GetVerificationCodeActivity.this, MainActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	setResult(RESULT_OK);
	startActivity(intent);
	dismissObtaining();
	finish();
    }
    
    private void saveAccountPassword() {
	// Persists the account number and password already held by the user model, plus the app type,
	// so later starts can read them back from preferences.
	ShareUtil.getInstance().saveString("account_no", UserDataManager.getInstance().getUser().account_no);
	String password = UserDataManager.getInstance().getUser().password;
	ShareUtil.getInstance().saveString("password", password);
	ShareUtil.getInstance().saveInt("appType", UserDataManager.getInstance().getAppType());
    }

    public void requestValidate() {
	String params = null;
	if (UserDataManager.getInstance().getAppType() == 3) {
	    // device_code holds the serial from ImeiUtil.getSerial, which is how the server ties the
	    // code to this device.
	    String codeString = validateCode.getText().toString();
	    String[] keyArr = { "account_no", "validate_code", "student_id", "device_code" };
	    Object[] valueArr = { mAccount, codeString, UserDataManager.getInstance().getStudentiterm().student_id,
		    ImeiUtil.getSerial() };
	    params = Util.buildGetParams(4, keyArr, valueArr);
	} else {
	    String codeString = validateCode.getText().toString();
	    String[] keyArr = { "account_no", "validate_code", "device_code" };
	    Object[] valueArr = { mAccount, codeString, ImeiUtil.getSerial() };
	    params = Util.buildGetParams(3, keyArr, valueArr);
	}
	MyAsyncHttpClient.get(GetVerificationCodeActivity.this, Macro.validateNewPwdcode + params,
		new MyJsonResponse() {
		    @Override
		    public void onMySuccess(JSONObject response) {
			super.onMySuccess(response);
			parseValidatesonObject(response);
		    }

		    @Override
		    public void onMyFailure(JSONObject response) {
			super.onMyFailure(response);
			mBtnPublish.setEnabled(true);
			mBtnNext.setEnabled(true);
			dismissObtaining();
			// optInt without a default yields 0 when "code" is absent. Only -1 and -2 are reported
			// as network errors; every other code shows a generic failure.
			int code = response.optInt("code");
			if(code == -1 || code == -2){
			    Toast.makeText(GetVerificationCodeActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}else{
			    Toast.makeText(GetVerificationCodeActivity.this, "验证失败", Toast.LENGTH_SHORT).show();

			}
		    }
		});
    }

    public void parseValidatesonObject(JSONObject jsonObj) {
	// Next is re-enabled first, so it is usable again whatever the reply says.
	mBtnNext.setEnabled(true);
	if (jsonObj != null) {
	    int code = jsonObj.optInt("code", 1);

	    if (0 == code) {
		// Duration 0 is the value of Toast.LENGTH_SHORT.
		Toast.makeText(getApplication(), "绑定设备成功", 0).show();
		login();
	    }else {
		Toast.makeText(this, R.string.validate_code_error, Toast.LENGTH_SHORT).show();
	    }
	}
    }
    
    private void dismissObtaining() {
	mProgress.setVisibility(View.GONE);
    }

    private void showObtaining() {
	mProgress.setVisibility(View.VISIBLE);
    }
    
    /**
     * Countdown on the send button. Ticks lock it and show whole seconds left; onFinish sets the
     * resend text and unlocks it, without the background changes the password screen uses.
     */
    class TimeCount extends CountDownTimer {

	public TimeCount(long millisInFuture, long countDownInterval) {
	    super(millisInFuture, countDownInterval);
	}

	@Override
	public void onFinish() {
	    mBtnPublish.setText("重发");
	    mBtnPublish.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	    mBtnPublish.setEnabled(false);
	    mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
	}
    }

}
