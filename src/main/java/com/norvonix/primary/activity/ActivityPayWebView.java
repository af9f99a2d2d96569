/*
 * Shows a payment page in a WebView: it loads the "url" extra with the "postData" extra appended
 * as a query string, keeps links inside the view and shows load progress. The header back button
 * and the page script call payJsKit.payViewClose() both send the same "NorvoNix_Pay" broadcast
 * (channel "yeepay_wap", code 0, text "支付成功") and then finish.
 */
package com.norvonix.primary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

public class ActivityPayWebView extends BasicAppCompatActivity {

	WebView webView;
	
	ProgressBar progressBar;
	ImageView mBtnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_webview);
		webView = (WebView) findViewById(R.id.pay_webview);
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		super.initLayout("一键支付", true, false, "确认");
		initWebViewConfig();
		
		Intent ybCardIntent = getIntent();
		String strUrl = ybCardIntent.getStringExtra("url"); 
		String postData = ybCardIntent.getStringExtra("postData"); 
        // Example: url U and postData P load "U?P", so P must already be in query form, as
        // ActivityPayView builds it.
        webView.loadUrl(strUrl+"?"+postData);
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Intent payIntent = new Intent("NorvoNix_Pay");
            	payIntent.putExtra("channel", "yeepay_wap");
            	payIntent.putExtra("code", 0);
            	payIntent.putExtra("text", "支付成功");
            	sendBroadcast(payIntent);
            	finish();
            }
        });
	}
	
	/**
	 * Turns JavaScript and DOM storage on and caching off, and shows the interface object to page
	 * scripts under the name "payJsKit".
	 */
	@SuppressLint("JavascriptInterface")
	private void initWebViewConfig(){
		 WebSettings webViewSettings = webView.getSettings();
		 webViewSettings.setBuiltInZoomControls(false);
		 webViewSettings.setJavaScriptEnabled(true);
		 webViewSettings.setDomStorageEnabled(true);
		 webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		 webView.setWebViewClient(new CustomWebViewClient());
		 webView.setWebChromeClient(new CustomWebChromeClient());
		 PayViewJsClose jsClose = new PayViewJsClose(this);
		 webView.addJavascriptInterface(jsClose, "payJsKit");
	}
	
	private class PayViewJsClose{
		
		private Activity activity;
		
		public PayViewJsClose(Activity act) {
			this.activity = act;
		}
		
		/**
		 * Called from page script, not on the main thread; it uses the outer activity's
		 * sendBroadcast and finish.
		 */
		@JavascriptInterface
		public void payViewClose(){
			Intent payIntent = new Intent("NorvoNix_Pay");
        	payIntent.putExtra("channel", "yeepay_wap");
        	payIntent.putExtra("code", 0);
        	payIntent.putExtra("text", "支付成功");
        	sendBroadcast(payIntent);
        	finish();
		}
	}
	
	private class CustomWebViewClient extends WebViewClient {

		/**
		 * loadUrl and then returning true keeps every followed link inside this WebView rather
		 * than passing it to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	private class CustomWebChromeClient extends WebChromeClient{

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar hides at 100 and shows again at the next progress value below 100, such as
			// when a new page starts loading.
			if(newProgress == 100){
				progressBar.setVisibility(View.GONE);
			}else{
				if(progressBar.getVisibility() == View.GONE){
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBar.setProgress(newProgress);
			}
		}
	}
}
