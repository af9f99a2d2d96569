/*
 * Shows a class homework web page in an X5 (Tencent TBS) WebView. The page address is built from a
 * component configuration entry. getUrl runs first: it fills the url template, optionally hides
 * the header bar, and asks the server for publishing permissions, which decide whether the
 * floating publish button appears. setX5 then waits for the TBS core, if needed, before
 * onX5CoreLoaded configures the WebView and loads url, so getUrl must have set url by then. While
 * pages load, the client callbacks keep updateurl and title current. The back button, the share
 * button and the reload after publishing all read those fields.
 */
package com.norvonix.primary.homework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.homework_evaluation.HomeworkCategoryData;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.new_web_modular.JSInteractive;
import com.norvonix.primary.service.share.SocialShareService;
import com.norvonix.primary.xrichtext.EditPage;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialHomeworkWebActivity extends BasicAppCompatActivity {

    @BindView(R.id.public_head_in)
    android.widget.TextView publicHeadIn;
    @BindView(R.id.layout_progress)
    RelativeLayout progressLayout;
    @BindView(R.id.WebView)
    WebView webView;

    private String url;
    private String title;
    /**
     * Latest page address seen by the WebView callbacks; it decides back behaviour, is the share
     * link, and is reloaded after publishing.
     */
    private String updateurl;
    private SocialShareService shareService;
    @BindView(R.id.record_choose_fab)
    FloatingActionButton recordChooseFab;
    /**
     * Permission categories returned by the server; passed to the editor screen and checked for
     * emptiness to show the publish button.
     */
    private HomeworkCategoryData mData = new HomeworkCategoryData();
    private String catId;
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head)
    RelativeLayout publicHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_homework_web);
        ButterKnife.bind(this);
        // Created before any share tap, since the share listener calls it without a null check.
        shareService = new SocialShareService(this).configDefaultPlatform();
        // Runs before setX5 because onX5CoreLoaded loads url, and it may run synchronously when
        // the core is already initialised.
        getUrl();
        setX5();
        setListen();
    }

    private void setListen() {
        publicHeadTitle.setText(pageTitle);
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast taps are ignored. A page whose address carries catId= closes the
                // activity; any other page steps back in the WebView history.
                if (!Util.isFastDoubleClick()) {
                    if(updateurl != null && updateurl.contains("catId=")) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                }
            }
        });

        recordChooseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocialHomeworkWebActivity.this, EditPage.class);
                intent.putExtra("category", mData);
                intent.putExtra("isclass", true);
                startActivityForResult(intent, 12);
            }
        });

        publicHeadIn.setText("分享");

        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (updateurl != null && updateurl.length() != 0) {
                    // Links on the API host get &share=true appended: a page ending in ?catId=5 is
                    // shared as ?catId=5&share=true, while other links are shared unchanged.
                    if (updateurl != null && updateurl.contains(Macro.getApiUrl())) {
                        shareService.shareImgAndLink(R.drawable.icon, updateurl + "&share=true", "", title);
                    } else
                        shareService.shareImgAndLink(R.drawable.icon, updateurl, "", title);
                    shareService.openShare(SocialHomeworkWebActivity.this, false);
                } else Toast.makeText(SocialHomeworkWebActivity.this, "分享链接为空", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12 matches the editor launched by the floating button; after a successful
        // publish the current page is reloaded to show the new entry.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            webView.loadUrl(updateurl);
        }
    }


    private void setX5() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            // The callback starts page setup whether or not the X5 core loaded, because TBS falls
            // back to the system kernel on failure.
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("app", " onViewInitFinished is " + arg0);
                SocialHomeworkWebActivity.this.onX5CoreLoaded();
            }

            @Override
            public void onCoreInitFinished() {
                // 内核初始化完成，可能为x5内核，也可能为系统内核
                Log.e("app", " onCoreInitFinished");
            }
        };
        // Pre-initialisation is only needed once per process; when the core is already up, the
        // page is set up immediately on this thread.
        if(!QbSdk.isTbsCoreInited()){
            QbSdk.preInit(BbcApplication.context, cb);
        } else {
            onX5CoreLoaded();
        }
    }

    private void onX5CoreLoaded() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The header shows the WebView's own title rather than the string passed to the
                // callback.
                publicHeadTitle.setText(webView.getTitle());
                title = webView.getTitle();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Every navigation start records its address, so updateurl follows redirects and
                // history steps as well as link taps.
                updateurl = s;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean ret = true;
                if (!"".equals(url)) {
                    if ("hub://goback".equals(url) && view.canGoBack())
                        view.goBack();
                    else if (!Util.openOutsideLink(SocialHomeworkWebActivity.this, url)) {
                        publicHeadTitle.setText(view.getTitle());
                        title = view.getTitle();
                        updateurl = url;
                        ret = super.shouldOverrideUrlLoading(view, url);
                    }
                }
                return ret;
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                // Subresource loads overwrite updateurl only for API-host addresses containing
                // catId=, which keeps updateurl on the category page that drives the back and
                // share behaviour.
                if (url != null && url != null && url.contains("catId=") && url.startsWith(Macro.getApiUrl())) {
                    updateurl = url;
                }
            }

        });

        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(false);
        // Every load bypasses the cache, so the reload after publishing fetches fresh content.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        // JavaScript must be on for the page to call the JSInteractive object exposed below under
        // the name adwebkit.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        JSInteractive payInterface  = new JSInteractive(this, webView);
        webView.addJavascriptInterface(payInterface, "adwebkit");

        // This is the only initial load; when no matching component was found in getUrl, url is
        // still unset here.
        webView.loadUrl(url);

    }

    public void getUrl() {
        // The button starts hidden and is shown only after the permission request returns a
        // non-empty category list.
        recordChooseFab.setVisibility(View.GONE);
        ComponentManager ceg = new ComponentManager(BbcApplication.context);
        ArrayList<ComponentParent> componentParents = ceg.sycToParent("com.norvonix.primary.activity.MainClassSpaceFragment");
        for (ComponentParent c : componentParents) {
            // The first component whose identify matches either homework id supplies the url
            // template; the break below stops the search there.
            if("tShuangShiHomework".equals(c.getIdentify()) || "sShuangShiHomework".equals(c.getIdentify())){
                url = new String(c.getWebUrl());
                // Fills the template: classId becomes the current class id, and studentId becomes
                // the selected student's id for app type 3 and 0 for every other type.
                url = url.replace("{classId}",  String.valueOf(UserDataManager.getInstance().getCurrentClassid()));
                if(UserDataManager.getInstance().getAppType() == 3)
                    url = url.replace("{studentId}", "" + UserDataManager.getInstance().getStudentiterm().student_id);
                else
                    url = url.replace("{studentId}", "0");

                if (url != null && url.length() != 0) {
                    // The query string is parsed into a map. hideBar=true hides the whole header,
                    // and a non-empty catId triggers the permission lookup.
                    HashMap<String, String> map = Util.getKY(url);
                    String hideBar = map.get("hideBar");
                    if ("true".equals(hideBar)) {
                        publicHead.setVisibility(View.GONE);
                    }
                    catId = map.get("catId");
                    if (catId != null && catId.length() != 0) {
                        int type = UserDataManager.getInstance().getAppType();
                        // The catId and the app type are sent as query parameters; the response's
                        // target array is parsed into mData.
                        MyAsyncHttpClient.get(this, Macro.quanxian + "?catId=" + catId + "&type=" + type, new MyJsonResponse() {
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
                                Toast.makeText(SocialHomeworkWebActivity.this, "发布权限获取失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        recordChooseFab.setVisibility(View.GONE);
                    }
                } else {
                    recordChooseFab.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Util.clearWebCook receives the WebView after the superclass has finished destroying the
        // activity.
        Util.clearWebCook(webView, this);
    }
}
