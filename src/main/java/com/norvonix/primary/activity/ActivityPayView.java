/*
 * Confirms and starts a membership purchase: it shows the month or term count and the price from
 * the Intent, lets the user pick a channel, and on confirm posts an encrypted order to the pay
 * URL. The reply reaches EventHandler; its "data" field is decrypted and dispatched by its
 * "channel". For alipay, PayTask runs on a worker thread and sends its result back as message
 * 10025. For wx, a PayReq goes to the WeChat API; yeepay_wap opens ActivityPayWebView, and ywt_pay
 * opens a web page by POST. payName holds the selection that pay() reads, and the loading dialog
 * shown in pay() is closed after each message the handler gets.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.DES;
import com.norvonix.primary.common.util.DeviceInfoUtil;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.AliPayResult;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.LoadingDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.httpclient.util.DateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPayView extends BasicAppCompatActivity {
	/**
	 * Sent as the order's "channel"; it starts as "ywt_pay" and only ChosePayWayListener changes
	 * it.
	 */
	private String payName = "ywt_pay";
	/**
	 * Two fixed decimals, e.g. 99.5 is shown as "99.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	ImageView mBtnBack;
	ImageView aliCheck;
	ImageView wxCheck;
	ImageView bankCheck;
	Button btnConfirmPay;
	
	/**
	 * Created once in onCreate and refilled from each wx reply before it is sent.
	 */
	PayReq req;
	IWXAPI wxapi;
	private EventHandler handler = new EventHandler();
	/**
	 * Sent as product_num and always counted in months, because initView multiplies a term count
	 * by 6.
	 */
	private int vip_num;
	/**
	 * The same key encrypts the outgoing order and decrypts the reply, so it must match the
	 * server's key.
	 */
	public static String DES_KEY = "CHANGEME";
	LoadingDialog loadding;
	LinearLayout alipayLayout;
	LinearLayout wxLayout;
	LinearLayout bankLayout;
	LinearLayout yiwangtongLayout;
	ImageView yiWangTongCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
		req = new PayReq();
		// Created and registered before any click can reach pay(), which asks it whether WeChat is
		// installed.
		wxapi = WXAPIFactory.createWXAPI(this, null);
		wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
		
	}

	private void initView() {
		super.initLayout("确认支付", true, false, "确认");
		TextView orderInfo = (TextView) findViewById(R.id.txt_order_info);
		TextView orderPrice = (TextView) findViewById(R.id.txt_order_price);

		// Both vip_num and all_price default to 0 when the extras are missing.
		vip_num = getIntent().getIntExtra("vip_num", 0);
		double all_price = getIntent().getDoubleExtra("all_price", 0);
		boolean termPay = getIntent().getBooleanExtra("term_pay", false);
		if(!termPay){
			orderInfo.setText("有为学堂会员," + vip_num + "个月" );
		}else{
			orderInfo.setText("有为学堂会员," + vip_num + "个学期" );
			// Example: 2 terms shows "2个学期" but sends product_num 12.
			vip_num = vip_num*6;
		}
		orderPrice.setText(df.format(all_price)+"元");

		mBtnBack = (ImageView) findViewById(R.id.public_head_back);
		mBtnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		aliCheck = (ImageView) findViewById(R.id.btn_alipay_check);
		bankCheck = (ImageView) findViewById(R.id.btn_bank_check);
		wxCheck = (ImageView) findViewById(R.id.btn_wx_check);
		yiWangTongCheck = (ImageView) findViewById(R.id.btn_yiwangtong_check);
		btnConfirmPay = (Button) findViewById(R.id.btn_confirm_pay);
		alipayLayout = (LinearLayout) findViewById(R.id.pay_way_alipay);
		// ChosePayWayListener picks the channel by view id, not by these field names, so the
		// pay_way_bank row is hidden while the pay_way_wx row still selects "wx".
		wxLayout = (LinearLayout) findViewById(R.id.pay_way_bank);
		wxLayout.setVisibility(View.GONE);
		bankLayout = (LinearLayout) findViewById(R.id.pay_way_wx);
		alipayLayout
				.setOnClickListener(new ChosePayWayListener());
		yiwangtongLayout = (LinearLayout) findViewById(R.id.pay_way_yiwangtong);
		yiwangtongLayout
				.setOnClickListener(new ChosePayWayListener());
		wxLayout.setOnClickListener(new ChosePayWayListener());
		bankLayout.setOnClickListener(new ChosePayWayListener());
		btnConfirmPay
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pay();
					}
				});

		// The info icon on the ywt row appears only when the student's right has a positive
		// discount.
		if(AppRightUtil.getStudentRight().discount > 0){
			ImageView yiwangtong_iv_info = (ImageView) findViewById(R.id.yiwangtong_iv_info);
			yiwangtong_iv_info.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * If wx is selected and WeChat is not installed, a toast is shown and nothing is sent.
	 * Otherwise the dialog opens and the order is built from the current user, the current student
	 * and the device MAC. The JSON is URL-encoded, DES-encrypted to Base64 and URL-encoded again,
	 * then posted as the single field "data"; the reply comes back to the handler with tag 10024.
	 */
	public void pay() {
		if (payName.equals("wx")) {
			boolean result = wxapi.isWXAppInstalled();
			if(!result){
				Toast.makeText(ActivityPayView.this, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		showLoading();
		DeviceInfoUtil.getDeviceInfo().getImei();
	    String mac = DeviceInfoUtil.getDeviceInfo().getMac();
		UserDataManager dataManager = UserDataManager.getInstance();
		StudentItem studentiterm = dataManager.getStudentiterm();
		User user = dataManager.getUser();

		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject product = new JSONObject();
			product.put("product_id", 1);
			product.put("product_num", vip_num);
			jsonArray.put(product);
			jsonObject.put("terminate_id",  mac);
			jsonObject.put("terminate_type", 1);
			jsonObject.put("products", jsonArray);
			// The user and the student must both be present; an exception anywhere in this block
			// is caught and printed, and no request is sent.
			jsonObject.put("buyer_id", user.account_id);
			jsonObject.put("channel", payName);
			jsonObject.put("extra", "");
			// The token is the current local time in "yyyy-MM-dd HH:mm:ss".
			jsonObject.put("token", DateUtil.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
			jsonObject.put("student_id", studentiterm.student_id);
			
			// Encoding order is encode, encrypt, encode; parsePayJsonObject reverses it,
			// decrypting from Base64 and then URL-decoding.
			String jsonString = URLEncoder.encode(jsonObject.toString(),"UTF-8");
			String data = URLEncoder.encode(DES.encryptToBase64(jsonString, DES_KEY),"UTF-8");
			String[] key = {"data"};
			Object[] value = {data};
			String params = Util.buildPostParams(1, key, value);
			
			// Tag 10024 comes back as msg.arg1, and EventHandler parses only that tag.
			new HttpRequest(handler, Macro.payUrl, 10024).postRequest(params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null body only closes the dialog, and a code other than 0 (a missing code counts as 1)
	 * shows a network error. On 0, target.data is decrypted with DES_KEY and URL-decoded into
	 * JSON, and its "channel" picks the payment path. An unknown channel does nothing. A JSON
	 * parse error returns silently, and other exceptions are traced at level 3.
	 */
	private void parsePayJsonObject(JSONObject json) {
		if (json == null) {
			dimssLoading();
			return;
		} else {
			int response = json.optInt("code", 1);
			if (response == 0) {
				// A code-0 reply must carry a "target" object, because its data is read before the
				// try blocks begin.
				JSONObject target = json.optJSONObject("target");
				String data = target.optString("data");
				try {
					String payResponse = DES.decryptFromBase64(data, DES_KEY);
					try {
						JSONObject payData = new JSONObject(URLDecoder.decode(payResponse,"UTF-8"));
						String channel = payData.optString("channel");

						if (channel.equals("alipay")) {
							final String orderInfo = payData.optString("order_info");
							// PayTask.pay runs off the main thread; its result string goes back as
							// message 10025, and the handler passes it to parseAlipay on the main
							// thread.
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									PayTask alipay = new PayTask(ActivityPayView.this);
									String result = alipay.pay(orderInfo);

									Message msg = new Message();
									msg.what = 10025;
									msg.obj = result;
									handler.sendMessage(msg);

								}
							};
							new Thread(payRunnable).start();
						} else if (channel.equals("wx")) {
							// Each reply field maps to one PayReq field; the prepay id is read
							// from "prepare_id".
							req.appId = payData.optString("app_id");
							req.partnerId = payData.optString("partner_id");
							req.prepayId = payData.optString("prepare_id");
							req.packageValue = payData.optString("package");
							req.nonceStr = payData.optString("nonce_str");
							req.timeStamp = payData.optString("time_stamp");
							req.sign = payData.optString("sign");
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									wxapi.registerApp("WX_APP_ID_PLACEHOLDER");
									wxapi.sendReq(req);

								}
							};
							new Thread(payRunnable).start();
						} else if (channel.equals("yeepay_wap")) {
							String ypData = payData.optString("data"); 
							String account = payData.optString("merchantaccount"); 
							String url = payData.optString("url"); 
							String encryptKey = payData.optString("encryptkey"); 
							StringBuilder stringBuilder = new StringBuilder();
							stringBuilder.append(new StringBuilder().append("data=").append(ypData).toString());
							stringBuilder.append(new StringBuilder().append("&merchantaccount=").append(account).toString());
							stringBuilder.append(new StringBuilder().append("&encryptkey=").append(encryptKey).toString());
							String postData = stringBuilder.toString();
							Intent intent = new Intent(this,ActivityPayWebView.class);
							intent.putExtra("postData", postData);
							intent.putExtra("url", url);
							startActivity(intent);
						} else if (channel.equals("ywt_pay")) {
							// requestUrl is the page to post to and jsonRequestData is the body;
							// the shared web view activity does the POST.
							String html = payData.optString("requestUrl"); 
							String jsonRequestData = payData.optString("jsonRequestData"); 
							
							//一网通 通过传递的html跳转到前端进行支付
							WebViewCommonActivity.startWebViewActivityForPost(this,
									"", html, jsonRequestData, false);
						}
					} catch (JSONException e) {
						return;
					}
				} catch (Exception e) {
					LogTrace.trace(e.toString(), 3);
				}
			} else {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 处理支付返回的结果。
	 * 
	 * @param strRet 支付接口返回的结果字符串
	 */
	private void parseAlipay(String strRet) {
		AliPayResult aliPayResult = new AliPayResult(strRet);
		aliPayResult.getResult();
		String strStatus = aliPayResult.getResultStatus(); // 获得支付接口本身返回的支付状态码，形式是4位数字字符串
		if (TextUtils.equals(strStatus, "9000")) {// 支付状态码
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ActivityPayView.this, "支付成功",
							Toast.LENGTH_SHORT).show();

				}

			});
			Intent intent = new Intent(this, ListSettingVipActivity.class);
			// With CLEAR_TOP, if ListSettingVipActivity is already in the task, the activities
			// above it, this one included, are finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("refresh", true);
			startActivity(intent);
		} else if (TextUtils.equals(strStatus, "8000")) {
			// 支付结果确认中
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActivityPayView.this, "支付结果确认中，请稍后查看。",
							Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(ActivityPayView.this, "支付失败",
							Toast.LENGTH_SHORT).show();

				}

			});
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so it runs on the main
	 * looper and gets both HTTP replies and the Alipay worker's result. A 272 message carries a
	 * JSONObject with the request tag in arg1, and only tag 10024 is parsed; a 259 message shows
	 * the network error.
	 */
	private class EventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 272:
				int tag = msg.arg1;
				if (tag == 10024) {
					JSONObject root = (JSONObject) msg.obj;
					parsePayJsonObject(root);
				}
				break;
			case 259:
				Toast.makeText(ActivityPayView.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
				break;
			case 10025:
				String strRet = (String) msg.obj;
				parseAlipay(strRet);
				break;
			default:
				break;

			}
			// Runs for every message, known or not, so the dialog closes after HTTP replies and
			// Alipay results alike.
			dimssLoading();
		}
	}

	/**
	 * The channel is chosen by view id: the three known ids set their own channel, and any other
	 * view falls through to "wx". initCheckIcon clears all four ticks before the chosen one is
	 * set, so exactly one shows as checked.
	 */
	private class ChosePayWayListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.pay_way_alipay) {
				payName = "alipay";
				initCheckIcon();
				aliCheck.setImageResource(R.drawable.takeout_ic_order_status_success);
			} else if(view.getId() == R.id.pay_way_bank){
				payName = "yeepay_wap";
				initCheckIcon();
				bankCheck
						.setImageResource(R.drawable.takeout_ic_order_status_success);
			}else if(view.getId() == R.id.pay_way_yiwangtong){
				payName = "ywt_pay";
				initCheckIcon();
				yiWangTongCheck
						.setImageResource(R.drawable.takeout_ic_order_status_success);
			}else {
				payName = "wx";
				initCheckIcon();
				wxCheck.setImageResource(R.drawable.takeout_ic_order_status_success);
			}
		}

		private void initCheckIcon() {
			aliCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
			wxCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
			bankCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
			yiWangTongCheck.setImageResource(R.drawable.takeout_bg_checkbox_normal);
		}

	}

	/**
	 * Created on first use and reused by later pay() calls.
	 */
	private void showLoading() {
		if (loadding == null) {
			loadding = new LoadingDialog(this, true);
		}
		loadding.show();
	}

	/**
	 * The null check covers messages that arrive before pay() has ever run.
	 */
	private void dimssLoading() {
		if (loadding != null) {
			loadding.dismiss();
		}
	}
}
