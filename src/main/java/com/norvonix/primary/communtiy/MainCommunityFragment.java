/*
 * Fragment that shows a community web page in a Tencent X5 WebView, with a header bar, a share
 * action and a floating publish button. onCreateView binds the views. getUrl then builds the start
 * URL and asks the server whether publishing is allowed. setX5 waits for the X5 core, after which
 * onX5CoreLoaded installs the clients and loads the page. setListen wires the clicks. The field
 * updateurl follows the page being loaded and is shared by sharing, the refresh after publishing,
 * back handling and the back-arrow visibility. A URL that contains "catId=" and starts with the
 * API URL marks a page where back goes to the home tab instead of through web history.
 */
package com.norvonix.primary.communtiy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melnykov.fab.FloatingActionButton;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.MainActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 社区
 */
public class MainCommunityFragment extends Fragment implements BackPressedListener {

    /**
     * These views are assigned by ButterKnife in onCreateView and set to null in onDestroyView, so
     * async callbacks that use them must check for null.
     */
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.layout_progress)
    RelativeLayout progressLayout;
    @BindView(R.id.WebView)
    WebView webView;
    @BindView(R.id.record_choose_fab)
    FloatingActionButton recordChooseFab;
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head)
    RelativeLayout publicHead;

    private Unbinder unbinder;
    private View view;
    /**
     * Start URL built by getUrl; it stays null when no community component matches.
     */
    private String url;
    /**
     * URL of the most recently started or navigated page; it is null until the first page starts.
     */
    private String updateurl;
    /**
     * Latest page title, used as the share title.
     */
    private String title;
    private String catId;
    private SocialShareService shareService;
    /**
     * Publish categories parsed from the permission response and passed to EditPage.
     */
    private HomeworkCategoryData mData = new HomeworkCategoryData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.community_fragment, container, false);
        // Binding must happen first, because getUrl, setX5 and setListen all use the bound views.
        unbinder = ButterKnife.bind(this, view);
        shareService = new SocialShareService(getActivity()).configDefaultPlatform();
        // getUrl runs before setX5 so that url is set when onX5CoreLoaded, which may run
        // immediately, loads it.
        getUrl();
        setX5();
        setListen();
        return view;
    }

    private void setListen() {
        // No page has loaded yet at this point, so this is only an initial title; onReceivedTitle
        // replaces it later.
        publicHeadTitle.setText(webView.getTitle());
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                // The arrow only walks back through web history; on the first page it does
                // nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        //新增发布
        recordChooseFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 新增发布填写页面
                Intent intent = new Intent(getActivity(), EditPage.class);
                // The button only becomes visible after a successful permission response has
                // filled mData with a non-empty list.
                intent.putExtra("category", mData);
                // Request code 12 is the one that onActivityResult checks.
                startActivityForResult(intent, 12);
            }
        });

        // 设置分享的内容
        publicHeadIn.setText("分享");
        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a loaded page; before the first page starts, updateurl is null and
                // the toast is shown instead.
                if (null != updateurl && updateurl.length() != 0) {
                    // 设置图标
                    if (null != updateurl && updateurl.contains(Macro.getApiUrl())) {
                        // URLs containing the API URL get "&share=true" appended, which assumes a
                        // query string is already present. For example, ".../list?catId=3" is
                        // shared as ".../list?catId=3&share=true".
                        shareService.shareImgAndLink(R.drawable.icon, updateurl + "&share=true", "", title);
                    } else {
                        shareService.shareImgAndLink(R.drawable.icon, updateurl, "", title);
                    }
                    shareService.openShare(getActivity(), false);
                } else {
                    Toast.makeText(getActivity(), "分享链接为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 12 with RESULT_OK reloads updateurl, so the page shown when publishing
        // began is fetched again. Other results do nothing.
        switch (requestCode) {
            case 12:
                switch (resultCode) {
                    case FragmentActivity.RESULT_OK:
                        // 发表结果，刷新浏览器
                        webView.loadUrl(updateurl);
                        break;
                }
        }
    }

    private void setX5() {
        // This callback is used only when the X5 core is not yet initialized.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            public void onViewInitFinished(boolean arg0) {
                //x5內核初始化完成的回调
                Log.e("app", " onViewInitFinished is " + arg0);
                // The callback can arrive after onDestroyView has set webView to null; returning
                // here avoids loading into a destroyed view.
                if (webView == null) {
                    return;
                }
                onX5CoreLoaded();
            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }

        };
        //x5内核初始化接口
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(BbcApplication.context, cb);
        } else {
            onX5CoreLoaded();
        }
    }


    private void onX5CoreLoaded() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // Updates both the header title and the share title whenever the page reports its
                // title.
                publicHeadTitle.setText(view.getTitle());
                title = view.getTitle();
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Every page start records its URL, so updateurl follows redirects as well as
                // clicks.
                updateurl = s;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String str) {
                // An empty URL is swallowed and nothing is loaded.
                if ("".equals(str)) {
                    return true;
                } else if ("hub://goback".equals(str) && view.canGoBack()) {
                    view.goBack();
                    return true;
                } else if (Util.openOutsideLink(getActivity(), str)) {
                    return true;
                } else {
                    // The title read here still belongs to the current page; onReceivedTitle
                    // corrects it once the new page loads.
                    publicHeadTitle.setText(view.getTitle());
                    title = view.getTitle();
                    updateurl = str;
                    // Pages on the API URL that carry "catId=" hide the back arrow; all other
                    // pages show it.
                    if (null != updateurl && updateurl.contains("catId=") && updateurl.startsWith(Macro.getApiUrl())) {
                        publicHeadBack.setVisibility(View.GONE);
                    } else {
                        publicHeadBack.setVisibility(View.VISIBLE);
                    }
                    return super.shouldOverrideUrlLoading(view, str);
                }
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
                // A sub-resource whose URL contains "catId=", loaded while updateurl starts with
                // the API URL, replaces updateurl and hides the back arrow.
                if (null != s && s.contains("catId=") && updateurl.startsWith(Macro.getApiUrl())) {
                    updateurl = s;
                    publicHeadBack.setVisibility(View.GONE);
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
        // Caching is off, both the app cache and the HTTP cache, so every load, including the
        // refresh after publishing, fetches fresh content.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        JSInteractive payInterface = new JSInteractive(getActivity(), webView);
        // The interface is added before loadUrl so that the first page's scripts can already reach
        // it as "adwebkit".
        webView.addJavascriptInterface(payInterface, "adwebkit");
        webView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Uses the first component whose identify is one of the three community ids and fills in its
     * placeholders. For example, ".../c?classId={classId}&studentId={studentId}&catId=5", with
     * class 12, app type 3 and student 40, becomes ".../c?classId=12&studentId=40&catId=5". Any
     * other app type gets studentId=0.
     */
    public void getUrl() {
        // The publish button stays hidden unless the permission request confirms at least one
        // category.
        recordChooseFab.setVisibility(View.GONE);
        for (ComponentParent c : UserDataManager.getInstance().getComponentParents()) {
            if ("gNavCommunity".equals(c.getIdentify()) || "tNavCommunity".equals(c.getIdentify()) || "sNavCommunity".equals(c.getIdentify())) {
                url = new String(c.getWebUrl());
                url = url.replace("{classId}", String.valueOf(UserDataManager.getInstance().getCurrentClassid()));
                if (UserDataManager.getInstance().getAppType() == 3) {
                    url = url.replace("{studentId}", "" + UserDataManager.getInstance().getStudentiterm().student_id);
                } else {
                    url = url.replace("{studentId}", "0");
                }
                if (null != url && url.length() != 0) {
                    HashMap<String, String> map = Util.getKY(url);
                    String hidebar = map.get("hideBar");
                    // hideBar=true in the query hides the whole header, including title, back
                    // arrow and share.
                    if ("true".equals(hidebar)) {
                        publicHead.setVisibility(View.GONE);
                    }
                    catId = map.get("catId");
                    // Without catId there is nothing to publish to. The return also ends the loop.
                    if (catId == null || catId.length() == 0) {
                        recordChooseFab.setVisibility(View.GONE);
                        return;
                    }
                    int type = UserDataManager.getInstance().getAppType();
                    // The permission check sends catId and the app type. Categories come from the
                    // response's "target" array.
                    MyAsyncHttpClient.get(getActivity(), Macro.quanxian + "?catId=" + catId + "&type=" + type, new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            JSONArray j = response.optJSONArray("target");
                            mData.parse(j);
                            // The response can arrive after onDestroyView has set the bound views
                            // to null.
                            if (recordChooseFab == null) {
                                return;
                            }
                            if (!mData.getAllList().isEmpty()) {
                                recordChooseFab.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (recordChooseFab == null) {
                                return;
                            }
                            recordChooseFab.setVisibility(View.GONE);
                            // On failure the button is hidden and a toast reports that the publish
                            // permission could not be obtained.
                            Toast.makeText(getActivity(), "发布权限获取失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    recordChooseFab.setVisibility(View.GONE);
                }
                // Only the first matching component is used.
                break;
            }
        }
    }

    @Override
    public void onBack(int index) {
        // Only index 0 is handled. Back goes through web history unless the current page is a
        // catId page on the API URL, in which case MainActivity.toHome is called. For example,
        // updateurl ".../list?catId=5" on the API URL goes home even when history exists. The cast
        // requires the host activity to be MainActivity.
        if (index == 0) {
            if (webView.canGoBack() && (!updateurl.contains("catId=") || !updateurl.startsWith(Macro.getApiUrl()))) {
                webView.goBack();
            } else {
                MainActivity m = (MainActivity) getActivity();
                m.toHome();
            }
        }
    }
}
