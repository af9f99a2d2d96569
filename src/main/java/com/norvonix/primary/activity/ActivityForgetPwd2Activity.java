/*
 * Second step of a password reset. It shows the account passed as the "account" extra and checks
 * the two new-password fields. It then posts the account with the value MD5Utils.compile returns
 * for the password. Only input that passes every check in the button listener reaches
 * publishNotice, and its reply goes to parsePublishsonObject, which closes the screen on code 0.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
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

public class ActivityForgetPwd2Activity extends BasicAppCompatActivity {

	private ImageView mBtnBack;
	private Button mBtnPublish;
	private String accountNo;
	private TextView textaccount;
	private EditText newpwd,renewpwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd2);
		// Null if the launching Intent has no "account" extra; it is shown and sent as is.
		accountNo=getIntent().getStringExtra("account");
		initView();
	}
	public void initView(){
		mBtnBack=(ImageView)findViewById(R.id.public_head_back);
		mBtnPublish=(Button)findViewById(R.id.changepwd_btn_modify);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		textaccount=(TextView)findViewById(R.id.text_accountno);
		textaccount.setText(accountNo);
		
		newpwd=(EditText)findViewById(R.id.text_edit_new);
		renewpwd=(EditText)findViewById(R.id.text_edit_renew);
		
		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks stop at the first failure: empty fields, mismatch, then a length of 6 to
				// 20 characters inclusive; a matching 5-character entry gets the too-short toast,
				// and a 20-character one is sent.
				if(newpwd.getText().toString().equals("")){
					Toast.makeText(ActivityForgetPwd2Activity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
				}else if(renewpwd.getText().toString().equals("")){
					Toast.makeText(ActivityForgetPwd2Activity.this, R.string.input_pwd, Toast.LENGTH_SHORT).show();
				}else if(!renewpwd.getText().toString().equals(newpwd.getText().toString())){
					Toast.makeText(ActivityForgetPwd2Activity.this, R.string.pwd_not_equal_n, Toast.LENGTH_SHORT).show();
				}else if(renewpwd.getText().toString().length()<6){
					Toast.makeText(ActivityForgetPwd2Activity.this, "新密码过短!", Toast.LENGTH_SHORT).show();
				}else if(renewpwd.getText().toString().length()>20){
					Toast.makeText(ActivityForgetPwd2Activity.this, "新密码过长!", Toast.LENGTH_SHORT).show();
				}
				else{
					publishNotice(newpwd.getText().toString());
				}
			}
		});
	}
	
	

	public void publishNotice(String pwd){
		String[] key = {"account_no","new_password"};
		// The typed text is not sent itself; only the result of MD5Utils.compile goes into the
		// request.
		Object[] value ={accountNo,MD5Utils.compile(pwd)};
		RequestParams params = Util.buildPostParams(key, value);
		MyAsyncHttpClient.post(this, Macro.modifypwdBycode, params,
				new MyJsonResponse() {

					@Override
					public void onMySuccess(JSONObject response) {
						super.onMySuccess(response);
						parsePublishsonObject(response);
					}

					@Override
					public void onMyFailure(JSONObject response) {
						super.onMyFailure(response);
						Toast.makeText(ActivityForgetPwd2Activity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
					}

				});
		
	}
	public void parsePublishsonObject(JSONObject json){
		if(json!=null){
			// Defaulting to 1 makes a reply without "code" count as a failure, where a plain
			// optInt would return 0 and pass.
			int code= json.optInt("code",1);
			if(code==0){
				Toast.makeText(ActivityForgetPwd2Activity.this, R.string.modify_pwd_success,
						Toast.LENGTH_LONG).show();
				// Closing only on success leaves the entered passwords in place for another try
				// after a failure.
				finish();
			}else {
				Toast.makeText(ActivityForgetPwd2Activity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
