/*
 * Shows one attendance view in an X5 WebView, chosen from ten page types by intent extras and the
 * user's role. onCreate reads the extras and settles showType, then getUrl turns it into an API
 * address and fills any missing class, student or teacher id from UserDataManager. The page loads
 * only once the X5 core is ready, either at once or from the preInit callback, and both paths go
 * through onX5CoreLoaded. The header button either opens the parent contact list or starts this
 * activity again with the matching month-view type. showType also names the page reported to
 * MobclickAgent on resume and pause.
 */
package com.norvonix.primary.attendance;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.ListContactStinglPearent;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.common_interface.JavaScriptInterface;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

/**
 * 类AttendanceWebViewActivity的实现描述：考勤Webview
 */
public class AttendanceWebViewActivity extends BasicAppCompatActivity {

    private WebView mWebView;
    /**
     * mUrl is built once in onCreate, before preInit is called, so it is already set when the X5
     * callback triggers the load.
     */
    private String mUrl, mTitle;
    private ImageView mBtnBack;
    private TextView mTitleBtn;
    private JavaScriptInterface javaScriptInterface;
    /**
     * Shown in onPageStarted only for pages that have the history flag, and hidden when any page
     * finishes.
     */
    private RelativeLayout layoutProgress = null;

    private boolean isShowHistroyBtn = false;  //是否显示历史记录
    private boolean isTeacherAttendance = false; //是否是老师考勤
    private boolean isClass = false;  //班级
    private boolean isManage = false;
    private long teacherId = -1; //请求老师考勤id
    /**
     * classId, studentId and teacherId use -1 to mean not supplied; getUrl replaces -1 with the
     * current user's id for the types that need one, and the history button forwards the resulting
     * values.
     */
    private long classId = -1;
    private long studentId = -1;
    /**
     * 显示类型 0:班级当日考勤  1:班级本月考勤 2:老师当日考勤 3:老师本月考勤 4:学生当日考勤 5:学生本月考勤
     * 6:校园当日考勤 7:校园本月考勤  8:校园老师当日考勤  9:校园老师本月考勤
     */
    int showType;

    @Override
    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.att_web_view);
        layoutProgress = (RelativeLayout) findViewById(R.id.layout_progress);
        mWebView = (WebView) findViewById(R.id.webView1);
        //当角色为学生和老师  当传递参数老师id和学生id为-1时 isteacher为true时 显示老师考勤 其他学生考勤
        int role = UserDataManager.getInstance().getAppType();
        isShowHistroyBtn = getIntent().getBooleanExtra("showhistroy", false);
        isTeacherAttendance = getIntent().getBooleanExtra("isteacher", false);
        isManage = getIntent().getBooleanExtra("isManage", false);
        teacherId = getIntent().getLongExtra("teacherId", -1);
        studentId = getIntent().getLongExtra("studentId", -1);
        showType = getIntent().getIntExtra("showType", -1);
        isClass = getIntent().getBooleanExtra("isclass", false);
        classId = getIntent().getLongExtra("classId", -1);
        // An explicit showType extra wins over all role logic, and this is how the history button
        // opens a month view.
        if (showType != -1) {
            mUrl = getUrl(showType);
        } else {
            // Even types are day views and odd types are month views; a page opened without the
            // history flag is itself the history page, so it gets the month type. Example: role 2,
            // isteacher false, studentId -1 and showhistroy true give showType 0, the class day
            // view.
            if (role == 3) {  //学生看的界面
                if (!isShowHistroyBtn) {
                    showType = 5;  //学生本月考勤
                } else {
                    showType = 4;  //学生当日考勤
                }
            } else if (role == 2) {  //老师
                if (isTeacherAttendance) {  //是否老师考勤
                    if (!isShowHistroyBtn) {
                        showType = 3;   //老师本月考勤
                    } else {
                        showType = 2;  //老师当日考勤
                    }
                } else {
                    if (studentId != -1) {  //是否为其他人得参数
                        if (!isShowHistroyBtn) {
                            showType = 5;   //学生本月考勤
                        } else {
                            showType = 4;  //学生当日考勤
                        }
                    } else {
                        if (!isShowHistroyBtn) { //是否显示了历史记录了
                            showType = 1;  //班级本月考勤
                        } else {
                            showType = 0; //班级当日考勤
                        }
                    }
                }
            } else {
                // For any role other than 2 or 3, the manage flag or a supplied teacherId takes
                // priority over isteacher, studentId and isclass.
                if (isManage || teacherId != -1) { //管理或指定了老师id
                    if (!isShowHistroyBtn) {
                        showType = 3;   //老师本月考勤
                    } else {
                        showType = 2;  //老师当日考勤
                    }
                } else {
                    if (isTeacherAttendance) {  //是否老师考勤
                        if (!isShowHistroyBtn) {
                            showType = 9;   //校园老师本月考勤
                        } else {
                            showType = 8;  //校园老师当日考勤
                        }
                    } else {
                        if (studentId != -1) {  //是否为其他人得参数
                            if (!isShowHistroyBtn) {
                                showType = 5;   //学生本月考勤
                            } else {
                                showType = 4;  //学生当日考勤
                            }
                        } else {
                            if (!isShowHistroyBtn) { //是否显示了历史记录了
                                // isclass matters only in this innermost branch; without it the
                                // whole-school types 7 and 6 are used.
                                if (isClass) {
                                    showType = 1;  //班级本月考勤
                                } else {
                                    showType = 7; //校园本月考勤
                                }
                            } else {
                                if (isClass) {
                                    showType = 0; //班级当日考勤
                                } else {
                                    showType = 6;//校园当日考勤
                                }
                            }
                        }
                    }
                }
            }
            mUrl = getUrl(showType);
        }

        mTitle = getIntent().getStringExtra("title");
        // Pages opened without the history flag take the fixed history title in place of the title
        // extra; pages with the flag show the extra as passed.
        if (!isShowHistroyBtn) {
            mTitle = "历史记录";
        }
        TextView titleText = (TextView) findViewById(R.id.public_head_title);
        titleText.setText(mTitle);


        // onViewInitFinished loads the page whatever its flag says, because the page must load on
        // either core; onCoreInitFinished only logs.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("app", " onViewInitFinished is " + arg0);
                onX5CoreLoaded();

            }

            @Override
            public void onCoreInitFinished() {
                Log.e("app", " onCoreInitFinished");
            }
        };

        // onX5CoreLoaded runs either directly here when the core is already initialised, or later
        // from the preInit callback.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(), cb);
        } else {
            onX5CoreLoaded();
        }

        mTitleBtn = (TextView) findViewById(R.id.public_head_in);
        // The parent-contact button appears only on the student day view (type 4) for app types
        // other than 3, and it passes the studentId that getUrl may have filled in.
        if (UserDataManager.getInstance().getAppType() != 3 && showType == 4) {
            mTitleBtn.setText("联系家长");
            mTitleBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AttendanceWebViewActivity.this, ListContactStinglPearent.class);
                    intent.putExtra("studentId", studentId);
                    startActivity(intent);

                }
            });
        } else {
            // Without the history flag the button is hidden, so month views opened from the
            // history button offer no further hop.
            if (!isShowHistroyBtn) {
                mTitleBtn.setVisibility(View.GONE);
            } else {
                mTitleBtn.setText("历史记录");
                mTitleBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AttendanceWebViewActivity.this, AttendanceWebViewActivity.class);
                        int temp = -1;

                        // Each day type maps to the month type one above it; for any other type
                        // temp stays -1, and the new page then picks its type from the role logic.
                        switch (showType) {
                            case 0://班级当日考勤
                                temp = 1;  //班级本月考勤
                                break;
                            case 2://老师当日考勤
                                temp = 3;  //老师本月考勤
                                break;
                            case 4: //学生当日考勤
                                temp = 5;  //学生本月考勤
                                break;
                            case 6://校园当日考勤
                                temp = 7;  //校园本月考勤
                                break;
                            case 8://校园老师当日考勤
                                temp = 9;  //校园老师本月考勤
                                break;
                        }
                        // showType and the ids this page shows are forwarded; showhistroy is not,
                        // so the new page opens with the header button hidden.
                        intent.putExtra("showType", temp);
                        intent.putExtra("teacherId", teacherId);
                        intent.putExtra("classId", classId);
                        intent.putExtra("studentId", studentId);
                        startActivity(intent);
                    }
                });
            }
        }


        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The header back arrow steps back through web history first and closes the
                // activity only when there is none, unlike the hardware back key handled in
                // onKeyDown.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end events both use the showType-derived name from getPageName, so each
        // onResume and onPause pair reports the same page.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    /**
     * Odd types get history (month) page names and even types get day page names; -1 or any other
     * value gets the generic attendance name.
     */
    private String getPageName() {
        String pageName;
        switch (showType) {
            case 1:
                pageName = "班级历史考勤";
                break;
            case 3:
                pageName = "老师历史考勤";
                break;
            case 5:
                pageName = "学生历史考勤";
                break;
            case 7:
                pageName = "全校历史考勤";
                break;
            case 9:
                pageName = "全校老师历史考勤";
                break;
            case 0:
                pageName = "班级考勤";
                break;
            case 2:
                pageName = "老师考勤";
                break;
            case 4:
                pageName = "学生考勤";
                break;
            case 6:
                pageName = "全校考勤";
                break;  
            case 8:
                pageName = "全校老师考勤";
                break;
            default:
                pageName = "考勤";
                break;
        }

        return pageName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always closes the activity and skips the WebView's page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A case whose id field is -1 overwrites that field with the current user's class, student or
     * account id, so calling this changes state that the header buttons later forward. Cases 6 to
     * 9 always use the school id and ignore the passed ids. The shared month endpoint is told
     * apart by its type parameter: 2 class, 4 student, 1 teacher, 3 school, 5 school teachers.
     */
    private String getUrl(int showType) {
        String url = "";
        switch (showType) {
            case 0://班级当日考勤
                if (classId == -1) {
                    classId = UserDataManager.getInstance().getClassiterm().getClass_id();
                }
                url = Macro.getApiUrl() + "module/todayAtendance/get_class_attendance.html?classId=" + classId;
                break;
            case 5: //学生本月考勤
                if (studentId == -1) {
                    studentId = UserDataManager.getInstance().getStudentiterm().student_id;
                }
                url = Macro.getApiUrl() + "phone/get_attendance_month?id=" + studentId + "&type=4";
                break;
            case 4: //学生当日考勤
                if (studentId == -1) {
                    studentId = UserDataManager.getInstance().getStudentiterm().student_id;
                }
                url = Macro.getApiUrl() + "phone/get_attendance_list?id=" + studentId + "&type=1";
                break;
            case 1://班级本月考勤
                if (classId == -1) {
                    classId = UserDataManager.getInstance().getClassiterm().getClass_id();
                }
                url = Macro.getApiUrl() + "phone/get_attendance_month?id=" + classId + "&type=2";
                break;
            case 2://老师当日考勤
                if (teacherId == -1) {
                    teacherId = UserDataManager.getInstance().getUser().getAccount_id();
                }
                url = Macro.getApiUrl() + "phone/get_attendance_list?id=" + teacherId + "&type=0";
                break;
            case 3://老师本月考勤 
                if (teacherId == -1) {
                    teacherId = UserDataManager.getInstance().getUser().getAccount_id();
                }
                url = Macro.getApiUrl() + "phone/get_attendance_month?id=" + teacherId + "&type=1";
                break;
            case 6://校园当日考勤的URL
                long masterSchoolID = UserDataManager.getInstance().getSchool().school_id;
                url = Macro.getApiUrl() + "master/phone/get_class_attendance?school_id=" + masterSchoolID;
                break;
            case 7://校园本月考勤
                long schoolID = UserDataManager.getInstance().getSchool().school_id;
                url = Macro.getApiUrl() + "phone/get_attendance_month?id=" + schoolID + "&type=3";
                break;
            case 8://校园老师当日考勤
                long masterSchool = UserDataManager.getInstance().getSchool().school_id;
                url = Macro.getApiUrl() + "module/todayAtendance/get_teacher_attendance.html?schoolId=" + masterSchool;
                break;
            case 9://校园老师本月考勤
                long masterTSchool = UserDataManager.getInstance().getSchool().school_id;
                url = Macro.getApiUrl() + "phone/get_attendance_month?id=" + masterTSchool + "&type=5";
                break;
        }
        // Appended to every URL; each case URL already has a query string, so this adds one more
        // parameter.
        url += "&previewTag=1";
        return url;

    }

    /**
     * Installs the client, settings and JS bridge and then loads mUrl, and it is the only place
     * the page load starts.
     */
    private void onX5CoreLoaded() {

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isShowHistroyBtn)
                    layoutProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                layoutProgress.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // When openOutsideLink returns true the link counts as handled and the WebView
                // does not navigate; otherwise the default handling decides.
                return Util.openOutsideLink(AttendanceWebViewActivity.this, url) || super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(false);
        // The app cache is off and every load goes to the network, so reopened attendance pages
        // show current server data.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);

        // The bridge is registered as adwebkit, the name page scripts use to reach
        // JavaScriptInterface, and it is added before loadUrl so it exists when the page runs.
        javaScriptInterface = new AttendanceJSInterface(AttendanceWebViewActivity.this, mWebView);
        mWebView.addJavascriptInterface(javaScriptInterface, "adwebkit");

        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebView.loadUrl(mUrl);

    }


    /**
     * Steps the WebView back one page when it has history and otherwise does nothing.
     */
    public void keydown() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

}
