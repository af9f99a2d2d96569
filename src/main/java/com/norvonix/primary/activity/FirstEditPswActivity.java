/*
 * Runs a first-time password change confirmed by an SMS verification code, for the account number
 * passed in the launching intent. The send-code button calls requestValidateCode, and a successful
 * reply starts the shared 60-second TimeCount. The next button checks the inputs and calls
 * requestValidate; a code-0 reply goes on to editpsw and publishNotice, which posts the MD5 of the
 * new password. parseEditPsw then saves the credentials and opens MainActivity. mBtnPublish and
 * mBtnNext are disabled while requests are pending, and several reply paths turn them back on.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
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
import com.norvonix.primary.common.util.ImeiUtil;
import com.norvonix.primary.common.util.MD5Utils;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class FirstEditPswActivity extends BasicAppCompatActivity{

	private Button mBtnPublish;
	private Button mBtnNext;
	private ImageView mBtnBack;
	private EditText text_edit_new;
	private EditText text_edit_renew;
	private TextView validateCode;
	private long mAccount_id;
	private String mFirstAccount;
	/**
	 * Account number read from the intent extra "account"; every request sends it as account_no.
	 */
	private String mAccount;
	private long mStudent_id = 0;
	private int mType;
    /**
     * Created in initView and started only after a code request succeeds, so the send button stays
     * locked for the countdown only once a code was actually issued.
     */
    private TimeCount time;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsteditpsw);
		initData();		
		initView();
	}

	@Override
	protected void onDestroy() {
		// time is assigned only in initView, so this check covers destruction before that ran.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}
	
	private void initData() {
	    Intent intent = getIntent();
	    if (intent != null) {
		// Missing extras leave id at 0, type at -1 and account at null.
		mAccount_id = intent.getLongExtra("id", 0);
		mAccount = intent.getStringExtra("account");
		mType = intent.getIntExtra("type", -1);
	    }
	}
	
	// 修改密码接口
	private void parseEditPsw(JSONObject jsonObj, final String pwd) {
		if (jsonObj != null) {
			// A reply without "code" defaults to 1 and counts as failure; only 0 means the
			// password was changed.
			int result = jsonObj.optInt("code", 1);

			if (0 == result) {
				// pwd is the plain text typed by the user; only the request carried its MD5 form.
				saveAccountPassword(pwd);
				
				Intent intent = new Intent();
				intent.setClass(FirstEditPswActivity.this, MainActivity.class);
				// RESULT_OK tells any caller waiting on a result that the change succeeded;
				// SINGLE_TOP reuses MainActivity if it is already at the top of the stack.
				setResult(RESULT_OK);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			
			} else {
				Toast.makeText(FirstEditPswActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
				// Re-enabled here so the user can retry after a rejected change.
				mBtnNext.setEnabled(true);
			}
		}
	}
	
	private void editpsw() {
		// By this point the click handler has checked that both fields match, so the confirmation
		// field holds the same value as the first.
		String password = text_edit_renew.getText().toString().trim();
		publishNotice(password);
	}
	
	private void saveAccountPassword(String pwd) {
		// The password is set on the shared user model first and then read back from it, so the
		// stored preference matches the in-memory user; account_no comes from the model, not from
		// mAccount.
		UserDataManager.getInstance().getUser().setPassword(pwd);
		ShareUtil.getInstance().saveString("account_no", UserDataManager.getInstance().getUser().account_no);
		String password = UserDataManager.getInstance().getUser().password;
		ShareUtil.getInstance().saveString("password", password);
		
	}
	
	public void publishNotice(final String pwd) {
		// Keys and values are paired by index, so both arrays must keep the same order and length.
		String[] keyArr = {"account_no","new_password"};
		Object[] valueArr = {mAccount,MD5Utils.compile(pwd)};
		final RequestParams params = Util.buildPostParams(keyArr, valueArr);
	    MyAsyncHttpClient.post(FirstEditPswActivity.this,Macro.modifypwdBycode, params, new MyJsonResponse() {
			@Override
			public void onMySuccess(JSONObject response) {
				super.onMySuccess(response);
				parseEditPsw(response, pwd);
			}
			
			@Override
			public void onMyFailure(JSONObject response) {
				super.onMyFailure(response);

				Toast.makeText(getApplicationContext(),"密码修改失败请检查网络",Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	
	public void initView() {
	    
		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnPublish = (Button) findViewById(R.id.get_validate);
		mBtnNext = (Button) findViewById(R.id.next);
		text_edit_new = (EditText) findViewById(R.id.text_edit_new);
		text_edit_renew = (EditText) findViewById(R.id.text_edit_renew);
		validateCode = (TextView) findViewById(R.id.text_edit_code);

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FirstEditPswActivity.this.finish();
			}
		});
		
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    requestValidateCode();
				mBtnPublish.setEnabled(false);

			}
		});
		// 60000 ms with a 1000 ms interval gives about one onTick per second, showing 59, 58 and
		// so on.
		time = new TimeCount(60000, 1000);
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: empty code, empty password, mismatch, then length. Lengths
				// are taken after trim, so "abc12" (5 characters) is too short and 21 characters
				// is too long; 6 to 20 are accepted.
				if (validateCode.getText().toString().equals("")) {
					Toast.makeText(FirstEditPswActivity.this, R.string.validatecode_null, Toast.LENGTH_SHORT).show();
				} else {
					String firstpwd = text_edit_new.getText().toString().trim();
					String secondpwd = text_edit_renew.getText().toString().trim();
					if (firstpwd.length() == 0 || secondpwd.length() == 0) {
					    Toast.makeText(FirstEditPswActivity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
					} else if (!secondpwd.equals(firstpwd)) {
					    Toast.makeText(FirstEditPswActivity.this, R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();

					} else if(secondpwd.length()<6){
						Toast.makeText(FirstEditPswActivity.this,"新密码过短!",Toast.LENGTH_SHORT).show();

					}
					else if(secondpwd.length()>20){
						Toast.makeText(FirstEditPswActivity.this,"新密码过长!",Toast.LENGTH_SHORT).show();
					}
					else {
					    // Next stays disabled until parseValidatesonObject or the failure callback
					    // turns it back on, which stops duplicate submits.
					    requestValidate();
					    mBtnNext.setEnabled(false);
					    
					}
				}
			}
		});

	}
	
	 public void requestValidateCode() {
			String params = null;
			// App type 3 also sends the selected student's id; the first argument of
			// buildGetParams matches the number of pairs (2 or 1).
			if (UserDataManager.getInstance().getAppType() == 3) {
			    String [] keyArr = { "account_no","student_id"};
				Object[] valueArr = {mAccount,UserDataManager.getInstance().getStudentiterm().student_id};
				params = Util.buildGetParams(2,keyArr, valueArr);
			}else{
			    String [] keyArr = { "account_no" };
				Object[] valueArr = {mAccount};
				params = Util.buildGetParams(1,keyArr, valueArr);
			}
		    MyAsyncHttpClient.get(FirstEditPswActivity.this,Macro.getNewValidateCode + params, new MyJsonResponse() {
				@Override
				public void onMySuccess(JSONObject response) {
					super.onMySuccess(response);
					parsePublishsonObject(response);
				}
				
				@Override
				public void onMyFailure(JSONObject response) {
					super.onMyFailure(response);
					// On a failed request both buttons are re-enabled so the user can try again.
					mBtnPublish.setEnabled(true);
					mBtnNext.setEnabled(true);

					Toast.makeText(getApplicationContext(),R.string.net_error,Toast.LENGTH_SHORT).show();
				}
			});
		}
	 
	    /**
	     * Returns the student_id of the first element of the "target" array. It returns 0 for a
	     * null reply, a non-zero code, a missing or empty array, or a missing key. For example,
	     * {"code":0,"target":[{"student_id":42}]} gives 42.
	     */
	    private long parseStudentId(JSONObject jsonObj) {
			long student_id = 0;
			
			if (jsonObj != null) {
				int result = jsonObj.optInt("code", 1);
				
				if (0 == result) {
					JSONArray targetArr = jsonObj.optJSONArray("target");
	
					if (targetArr != null && targetArr.length() != 0) {
						JSONObject targetObj = targetArr.optJSONObject(0);
	
						student_id = targetObj.optLong("student_id");
					}
				}
			}
			
			return student_id;
		}
	  
	  public void parsePublishsonObject(JSONObject jsonObj) {
		    if (jsonObj != null) {
			int result = jsonObj.optInt("code", 1);
			if (0 == result) {
			JSONObject dataObj = null;
		    // optString returns an empty string when first_account_no is absent, which falls
		    // through to the message for mAccount. If "target" is missing, mFirstAccount keeps its
		    // value from an earlier reply.
		    dataObj = jsonObj.optJSONObject("target");
		    if (dataObj != null) {
			mFirstAccount = dataObj.optString("first_account_no");
		    }
		    // If the code went to a different first account, the message names that account;
		    // otherwise it names mAccount.
		    if (mFirstAccount != null && !mFirstAccount.isEmpty()) {
			if (mFirstAccount.equals(mAccount)) {
			    Toast.makeText(FirstEditPswActivity.this, "验证码已发至号码" + mAccount + ",请注意查收", Toast.LENGTH_LONG).show();
			} else {
			    Toast.makeText(FirstEditPswActivity.this, "验证码已发至第一监护人(" + mFirstAccount +")"+ ",请注意查收", Toast.LENGTH_LONG).show();
			}
		    } else {
			 Toast.makeText(FirstEditPswActivity.this, "验证码已发至号码" + mAccount + ",请注意查收", Toast.LENGTH_LONG).show();
		    }
		    time.start();
			} else {
			    Toast.makeText(FirstEditPswActivity.this, R.string.getcode_error, Toast.LENGTH_SHORT).show();
				// A rejected request re-enables only the send button, because the timer was not
				// started.
				mBtnPublish.setEnabled(true);
			}
		}
		}
	    
	    /**
	     * Countdown shown on the send button. Each tick locks it, greys it and shows the whole
	     * seconds left, so 45999 ms shows 45. onFinish restores the original text, the enabled
	     * state and the drawable background.
	     */
	    class TimeCount extends CountDownTimer {
	    	
	    	public TimeCount(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);
	        }
	 
	    	@Override
	    	public void onFinish() {
	    		mBtnPublish.setText("获取验证码");
	    		mBtnPublish.setEnabled(true);
	    		mBtnPublish.setBackgroundResource(R.drawable.get_validate);
	    	}
	 
	    	@Override
	    	public void onTick(long millisUntilFinished) {
	    		mBtnPublish.setEnabled(false);
	    		mBtnPublish.setText(millisUntilFinished / 1000 + "秒");
	    		mBtnPublish.setBackgroundColor(getResources().getColor(R.color.gray));
	    	}
	     }
	    
	    public void requestValidate() {
			String params = null;
			// The code is sent as typed, without trim, unlike the password fields.
			String codeString = validateCode.getText().toString();
			if (UserDataManager.getInstance().getAppType() == 3) {
			    String [] keyArr = { "account_no","validate_code","student_id","device_code"};
				// device_code carries the value from ImeiUtil.getSerial together with the account
				// and code.
				Object[] valueArr = {mAccount,codeString,UserDataManager.getInstance().getStudentiterm().student_id,ImeiUtil.getSerial()};
				params = Util.buildGetParams(4,keyArr, valueArr);
			}else{
			    String [] keyArr = { "account_no","validate_code","device_code"};
				Object[] valueArr = {mAccount,codeString,ImeiUtil.getSerial()};
				params = Util.buildGetParams(3,keyArr, valueArr);
			}
		    MyAsyncHttpClient.get(getApplicationContext(),Macro.validateNewPwdcode + params, new MyJsonResponse() {
				@Override
				public void onMySuccess(JSONObject response) {
					super.onMySuccess(response);
					// The password request is sent only when validation returns code 0.
					if (parseValidatesonObject(response)) {
					    editpsw();
					}
				}
				
				@Override
				public void onMyFailure(JSONObject response) {
					super.onMyFailure(response);
					mBtnPublish.setEnabled(true);
					mBtnNext.setEnabled(true);
					Toast.makeText(getApplicationContext(), "验证码有误", Toast.LENGTH_SHORT).show();
				}
			});
		}
	    
	    public boolean parseValidatesonObject(JSONObject jsonObj) {
			boolean result = false;
			// Next is re-enabled before the reply is checked, whatever the result.
			mBtnNext.setEnabled(true);
			if (jsonObj == null) {
			    Toast.makeText(FirstEditPswActivity.this, "未接收到验证信息!", Toast.LENGTH_SHORT).show();
			}else {
			// A missing code defaults to 1 and is reported as a wrong verification code.
			int code = jsonObj.optInt("code", 1);

			if (code == 0) {
				result = true;
			}
			else {
			    Toast.makeText(FirstEditPswActivity.this, R.string.validate_code_error, Toast.LENGTH_SHORT).show();
			}
			}
			return result;
		}
	 
}
