/*
 * Hosts a web page in the X5 WebView from the Tencent SDK and fills in user-specific placeholders
 * in the incoming URL. onCreate runs in a fixed order: initData builds the URL and reads its query
 * parameters, setBar picks window flags and sets the layout, ButterKnife binds the views, setUrl
 * asks the server whether to show the publish button, setX5 waits for the X5 core, and setView
 * wires the header clicks. updateurl is updated as pages load and is shared by the back, share and
 * reload paths. A broadcast receiver passes payment results back to the page's JavaScript bridge.
 */
package com.norvonix.primary.new_web_modular;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.AndroidBug5497Workaround;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.homework_evaluation.HomeworkCategoryData;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.service.share.SocialShareService;
import com.norvonix.primary.xrichtext.EditPage;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewWebModularActivity extends BasicAppCompatActivity {

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.WebView)
    WebView webView;
    @BindView(R.id.record_choose_fab)
    FloatingActionButton recordChooseFab;
    @BindView(R.id.public_head)
    RelativeLayout publicHead ;

    /**
     * Built in initData from the "url" extra, with placeholders replaced and addpx=true appended;
     * it is loaded once the X5 core is ready.
     */
    private String url;
    /**
     * Query key/value pairs that Util.getKY parses from the URL before addpx is appended; they
     * supply hideBar and catId.
     */
    private HashMap<String, String> map;
    /**
     * Set only in onX5CoreLoaded; the payment receiver calls it.
     */
    JSInteractive payInterface;
    /**
     * When this is "true", the header is hidden and on SDK 19 and up the status bar is made
     * translucent.
     */
    private String hideBar ;
    /**
     * The last URL the page started loading or navigated to in-app; the back button, share and
     * post-result reload all read it.
     */
    private String  updateurl;
    private String title ;
    private SocialShareService shareService ;
    private String catId ;
    /**
     * Filled from the permission response and handed to EditPage when the publish button is
     * tapped.
     */
    private HomeworkCategoryData mData = new HomeworkCategoryData();
    /**
     * Keeps onStart from registering the receiver a second time on later starts.
     */
    private boolean receiverRegistered ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first, because setBar reads hideBar and setUrl reads map.
        initData();
        setBar();
        // Binding must come after setBar, because the setContentView call there creates the views
        // being bound, and setUrl and setView then use them.
        ButterKnife.bind(this);
        setUrl();
        setX5();
        setView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter("NorvoNix_Pay");
            registerReceiver(receiver,filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }


    private void initData(){
        url = getIntent().getStringExtra("url");
        // Each placeholder is replaced with the current user's value; for example
        // "...?c={classId}" with class 7 becomes "...?c=7".
        url = url.replace("{classId}", String.valueOf(UserDataManager.getInstance().getCurrentClassid()));
        // App type 3 carries a real student id; every other type substitutes 0.
        if (UserDataManager.getInstance().getAppType() == 3) {
            url = url.replace("{studentId}", "" + UserDataManager.getInstance().getStudentiterm().student_id);
        } else {
            url = url.replace("{studentId}", "0");
        }
        url = url.replace("{accountId}", "" + UserDataManager.getInstance().getUser().account_id);
        url = url.replace("{schoolId}", "" + UserDataManager.getInstance().getCurrentSchoolId());
        // Parsed before addpx is appended, so the map holds only the caller's own parameters.
        map = Util.getKY(url);
        hideBar = map.get("hideBar") ;
        // Chooses & or ? depending on whether a query already exists: "a?x=1" becomes
        // "a?x=1&addpx=true" and "a" becomes "a?addpx=true".
        if (url.contains("?")){
            url = url + "&addpx=true" ;
        }else{
            url = url  + "?addpx=true" ;
        }
    }

    // 对状态栏的设置
    private void setBar(){
        // Each branch calls setContentView exactly once, after any window flags are set.
        if (!TextUtils.isEmpty(hideBar) && hideBar.equals("true")){
            if (Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                setContentView(R.layout.activity_new_web_modular);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    AndroidBug5497Workaround.assistActivity(this);
                }
            } else {
                // requestWindowFeature must come before setContentView, or Android throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);//(隐藏标题)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);//(隐藏状态栏)
                setContentView(R.layout.activity_new_web_modular);
            }
        }else{
            setContentView(R.layout.activity_new_web_modular);
        }
    };

    private void setView(){
        publicHeadTitle.setText(pageTitle);
        publicHeadIn.setText("分享");

        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a page whose URL holds catId= has started loading, back closes the screen;
                // otherwise it walks back through web history until none is left, then closes.
                if (updateurl != null &&  updateurl.contains("catId=")){
                    finish();
                }else{
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else {
                        finish();
                    }
                }

            }
        });

        shareService = new SocialShareService(this).configDefaultPlatform();

        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded URL; links on the API host get share=true added so the
                // shared page is served in share mode.
                if ( updateurl != null &&  updateurl.length()!= 0){
                    if ( updateurl != null && updateurl.contains(Macro.getApiUrl())){
                        shareService.shareImgAndLink(R.drawable.icon,updateurl + "&share=true", "",title);
                    }else{
                        shareService.shareImgAndLink(R.drawable.icon,updateurl, "",title);
                    }
                    shareService.openShare(NewWebModularActivity.this,false);
                }else {
                    Toast.makeText(NewWebModularActivity.this,"分享链接为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Opens EditPage with the permitted categories; request code 12 brings the result back to
        // onActivityResult.
        recordChooseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewWebModularActivity.this, EditPage.class);
                intent.putExtra("category",mData);
                startActivityForResult(intent,12);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful publish (12) or new absence, reloading updateurl makes the current
        // page show the new entry.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            webView.loadUrl(updateurl);
        }else if (requestCode == JavaScriptInterface.RequestCode.CODE_NEW_ABSENCE && resultCode == RESULT_OK) {
            webView.loadUrl(updateurl);
        }
    }

    // 初始化x5内核
    private void setX5(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调
                Log.e("app", " onViewInitFinished is " + arg0);
                onX5CoreLoaded();
            }
            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }
        };
        // If the core is not yet initialised, preInit runs and its onViewInitFinished callback
        // later calls onX5CoreLoaded; otherwise setup runs at once.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(com.norvonix.primary.BbcApplication.context, cb);
        } else {
            onX5CoreLoaded();
        }
    }

    // 根据catId查询权限，决定是否显示发布按钮
    private void setUrl(){
        // Hidden by default; it is shown only when the permission call returns a non-empty
        // category list.
        recordChooseFab.setVisibility(View.GONE);
        if ("true".equals(hideBar)){
            publicHead.setVisibility(View.GONE);
        }
        final int type = UserDataManager.getInstance().getAppType();

        catId = map.get("catId");
        if (catId == null || catId.length() == 0){
            recordChooseFab.setVisibility(View.GONE);
        }else{
            // For example, catId=5 and app type 3 request Macro.quanxian + "?catId=5&type=3".
            MyAsyncHttpClient.get(this,Macro.quanxian+"?catId="+catId+"&type="+type, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    JSONArray array = response.optJSONArray("target");
                    mData.parse(array);
                    if (!mData.getAllList().isEmpty()) {
                        recordChooseFab.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    recordChooseFab.setVisibility(View.GONE);
                }
            });
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                // The code falls back to 9999 when the broadcast carries none; buildPayResult
                // wraps code and text under "pay", and callback sends the JSON to the page.
                int code = data.getIntExtra("code", 9999);
                String text = data.getStringExtra("text");
                JSONObject object = payInterface.buildPayResult("pay", String.valueOf(code), text, null);
                payInterface.callback(object.toString());
            }
        }
    };

    private void onX5CoreLoaded() {
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                publicHeadTitle.setText(webView.getTitle());
                // Kept as the share title.
                title = webView.getTitle() ;
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Recording the starting URL keeps back, share and reload pointed at the current
                // page.
                updateurl = s;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the web view from loading the URL itself, so an empty URL
                // is blocked here.
                boolean result = true;
                if (!"".equals(url)) {
                    if("hub://goback".equals(url)) {
                        if(webView.canGoBack()) {
                            webView.goBack();
                        }else {
                            finish();
                        }
                    }else if (!Util.openOutsideLink(NewWebModularActivity.this, url)) {
                        publicHeadTitle.setText(webView.getTitle());
                        title = webView.getTitle() ;
                        updateurl = url ;
                        result  = super.shouldOverrideUrlLoading(webView, url);
                    }
                }
                return result;
            }
        });
        WebSettings webSetting = webView.getSettings();
        // The bridge is exposed to page script as "adwebkit" and kept in payInterface for the
        // payment receiver.
        payInterface = new JSInteractive(this,webView);
        webView.addJavascriptInterface(payInterface, "adwebkit");
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        // With caching turned off, each load fetches from the network, so reloads after publishing
        // show fresh data.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Loading starts only after the clients, settings and bridge are all in place.
        webView.loadUrl(url);
    }
}
