/*
 * Main screen: it builds a bottom tab bar from the visible components held by UserDataManager and
 * rebuilds it whenever a "refreshModule" broadcast arrives. At startup it also asks the server for
 * the latest version. If the server's version code is higher, it offers an APK download, which
 * runs on a worker thread behind a progress dialog. The installer is launched only when the
 * downloaded archive has this app's package name and signatures. A forced logout or an expired
 * ticket from the instant-messaging SDK wipes the stored credentials and shows a notice. Lifecycle
 * callbacks pair up the accelerometer listener, the receiver and the download service.
 */
package com.norvonix.primary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.bindService.TecentBindService;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.AndroidBug5497Workaround;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.communtiy.BackPressedListener;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.download.TasksManager;
import com.norvonix.primary.manager.AppManager;
import com.norvonix.primary.manager.InitManager;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.UpdateInfo;
import com.norvonix.primary.model.User;
import com.norvonix.primary.school.MainPubSchoolFragment;
import com.norvonix.primary.view.DialogIosAlert;
import com.norvonix.primary.view.ShowHideFragmentTabHost;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的主界面
 *
 * @filename MainActivity.java
 */
public class MainActivity extends BasicAppCompatActivity {

    private final String TAG = "MainActivity";

    private RefreshModuleReceiver refreshModuleReceiver;

    private Context mApplication;

    /**
     * Lifecycle marker: it starts at 1 and is set to 4 in onResume, 5 in onPause and 7 in
     * onDestroy; this class writes no other value.
     */
    protected int status = 1;
    private boolean startIntegral;

    /**
     * Index of the tab that initView selects. It is never changed here, so every rebuild from a
     * broadcast jumps back to the third visible tab.
     */
    private int curIndex = 2;

    /**
     * Inner (non-static) receiver, so it can call the enclosing activity's initView; onStart
     * registers it for ACTION_REFRESH.
     */
    public class RefreshModuleReceiver extends BroadcastReceiver {
        public static final String ACTION_REFRESH = "refreshModule";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive while the activity is being torn down; rebuilding the tab
            // views then would touch a dying window.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            initView();
        }
    }

    private LayoutInflater layoutInflater;
    /**
     * Index i in this list, in mTextviewArray and in the local icon list all describe the same
     * tab, because all three are filled in one filtered loop.
     */
    private ArrayList<Class<?>> fragmentArray;//放fragment的class
    private ArrayList<String> mTextviewArray;//放文字数组
    public ShowHideFragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before the layout workaround and initView, since initView looks
        // up the TabHost inside R.layout.main.
        super.onCreate(savedInstanceState);
        // Paired with TasksManager.getImpl().onDestroy() in onDestroy.
        TasksManager.getImpl().bindService();
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.main);

        if (Build.VERSION.SDK_INT >= 19) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        // Application context rather than the activity; clearData passes it to
        // TecentBindService.unbindService.
        mApplication = BbcApplication.context;
        initView();
        setUserStatusListener();
        checkUpdate();
        // App type 3 is the student type (see the switch in onBackPressed), and only that type
        // gets the integral popup check.
        if (3 == UserDataManager.getInstance().getAppType()) isStartIntegral();
        // Both fields are created once here; onResume registers the listener with the
        // accelerometer and onPause unregisters it, so the pair must exist before the first
        // onResume.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorEventListener = new JCVideoPlayer.JCAutoFullscreenListener();

    }

    private void setUserStatusListener() {
        // Both callbacks take the same steps in the same order: wipe the persisted login state,
        // remove the saved password, then tell the user.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                User user = UserDataManager.getInstance().getUser();
                clearData(user);
                ShareUtil.getInstance().deleteConfig("password");
                alertReLoginDlg();
            }

            @Override
            public void onUserSigExpired() {
                User user = UserDataManager.getInstance().getUser();
                clearData(user);
                ShareUtil.getInstance().deleteConfig("password");
                alertSigExpiredDlg();
            }
        });
    }

    /**
     * Mutates the shared User object in place (it must not be null), zeroing account_id and
     * default_target_id and blanking password. It then persists the user under "userinfo" and
     * removes the "class" and "student" configs. If saveObject throws IOException, both
     * deleteConfig calls are skipped and the exception is dropped.
     */
    private void clearData(User user) {
        TecentBindService.unbindService(mApplication);
        user.account_id = 0;
        user.default_target_id = 0;
        user.password = "";
        try {
            ShareUtil.getInstance().saveObject("userinfo", user);
            ShareUtil.getInstance().deleteConfig("class");
            ShareUtil.getInstance().deleteConfig("student");
        } catch (IOException e) {
        }
    }

    private void alertReLoginDlg() {
        SystemDialogActivity.start(this, "下线通知", "您的账号在另外一台设备登录，您被迫下线。\n如果这不是您本人的操作，您的密码可能已经泄露，建议您及时修改密码！", false);
    }


    private void alertSigExpiredDlg() {
        SystemDialogActivity.start(this, "下线通知", "用户票据标识过期，需要重新登录!", false);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // initView can run many times (from onCreate and from the receiver), so every list is
        // rebuilt from scratch rather than appended to.
        layoutInflater = LayoutInflater.from(this);

        //实例化TabHost对象，得到TabHost
        mTabHost = (ShowHideFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.container);

        fragmentArray = new ArrayList<Class<?>>();
        mTextviewArray = new ArrayList<String>();
        ArrayList<Integer> mImageViewArray = new ArrayList<Integer>();
        // Only components whose isVisiable() is true become tabs; tab order follows the order of
        // getComponentParents().
        for (ComponentParent com : UserDataManager.getInstance().getComponentParents()) {
            if (com.isVisiable()) {
                fragmentArray.add(com.getModuleClass());
                mTextviewArray.add(com.getName());
                mImageViewArray.add(com.geticonID());
            }
        }
        // Clears the tabs from any earlier build, so a refresh broadcast does not add duplicate
        // tabs.
        mTabHost.clearAllTabs();
        initMenu(fragmentArray, mImageViewArray, mTextviewArray);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });
        mTabHost.setCurrentTab(curIndex);
    }

    /**
     * 初始化菜单
     *
     * @param mFragmentArray
     * @param mImageViewArray
     * @param mTextviewArray
     */
    private void initMenu(ArrayList<Class<?>> mFragmentArray, ArrayList<Integer> mImageViewArray, ArrayList<String> mTextviewArray) {
        // Tab tags come from a second pass over the same component list with the same visibility
        // filter. Index i lines up with mFragmentArray only while that list and its visibility
        // flags stay unchanged between the two passes.
        ArrayList<String> identifies = new ArrayList<String>();
        for (ComponentParent com : UserDataManager.getInstance().getComponentParents()) {
            if (com.isVisiable()) {
                identifies.add(com.getIdentify());
            }
        }
        for (int i = 0; i < mFragmentArray.size(); i++) {
            String identify = identifies.get(i);
            // The identify string becomes the tab tag; onBackPressed and onActivityResult compare
            // against tags such as "sNavCommunity" and "sNavSchool".
            TabHost.TabSpec taSpec = mTabHost.newTabSpec(identify).setIndicator(getTabItemView(i, mImageViewArray, mTextviewArray));
            mTabHost.addTab(taSpec, mFragmentArray.get(i), null);
        }
    }


    /**
     * 给每个Tab按钮设置图标和文字
     *
     * @param index
     * @param mImageViewArray
     * @param mTextviewArray
     * @return View
     */
    private View getTabItemView(int index, ArrayList<Integer> mImageViewArray, ArrayList<String> mTextviewArray) {
        // Inflated with no parent; the TabHost attaches the view as the indicator when the tab is
        // added.
        View view = layoutInflater.inflate(R.layout.menu_item_view, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(mImageViewArray.get(index));

        TextView textView = (TextView) view.findViewById(R.id.textbtm);
        textView.setText(mTextviewArray.get(index));

        return view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onPause() {
        // Unregistering the accelerometer listener and releasing all videos here undoes what
        // onResume sets up, so no auto-fullscreen events reach a paused screen.
        status = 5;
        MobclickAgent.onPause(this);
        sensorManager.unregisterListener(sensorEventListener);
        JCVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    JCVideoPlayer.JCAutoFullscreenListener sensorEventListener;
    SensorManager sensorManager;

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume at SENSOR_DELAY_NORMAL, matching the unregister in onPause.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        MobclickAgent.onResume(this);
        status = 4;
        // Publishes this activity as the current top activity. Screen parameters are initialised
        // again only if Macro.width or Macro.height is still 0.
        Macro.topAct = this;
        if (Macro.width == 0 || Macro.height == 0) {
            InitManager.getInstance().initSysParams(this);
        }
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Refreshes Macro.userAgent on every resume.
        initUA();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // register once; onDestroy unregisters this single receiver
        if (refreshModuleReceiver == null) {
            refreshModuleReceiver = new RefreshModuleReceiver();
            IntentFilter filter = new IntentFilter(RefreshModuleReceiver.ACTION_REFRESH);
            registerReceiver(refreshModuleReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver created in onStart. After that, the download service is
        // released, all FileDownloader tasks are paused, and the activity is removed from
        // AppManager.
        unregisterReceiver(refreshModuleReceiver);
        TasksManager.getImpl().onDestroy();
        FileDownloader.getImpl().pauseAll();
        status = 7;
        AppManager.getInstance().delActivity(this);
        super.onDestroy();
    }

    /**
     * Builds a throwaway WebView only to read the platform's default user agent string into
     * Macro.userAgent.
     */
    private void initUA() {
        WebView webView = new WebView(this);
        webView.layout(0, 0, 0, 0);
        WebSettings webSettings = webView.getSettings();
        Macro.userAgent = webSettings.getUserAgentString();
    }

    private void checkUpdate() {
        // Produces a URL such as versionUrl?app_type=<role>&device_type=2; the device type is a
        // constant in this request.
        String requestUrl = Macro.versionUrl +
                "?app_type=" + Macro.getCurrentAppRole() +
                "&device_type=2";

        // On success, the response is parsed into mUpdateInfo. The installed versionCode is then
        // compared with the server's. For example, installed 40 and server 41 shows the dialog,
        // while 41 against 41 shows nothing.
        client.get(this, requestUrl, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                parseVersionJson(response);
                // mUpdateInfo stays null when the response's code is not 0, so no update prompt
                // appears.
                if (mUpdateInfo != null) {
                    PackageManager manager;
                    try {
                        manager = getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getPackageName(),
                                0);
                        int version = info.versionCode;
                        if (version < mUpdateInfo.getVersionCode()) {
                            showVersionUpdateDialog();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        });
    }

    UpdateInfo mUpdateInfo;

    private void parseVersionJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // Only code 0 is treated as an update payload; for any other code, mUpdateInfo is
                // left as it was.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject target = jsonObject.getJSONObject("target");
                    String packageName = target.optString("package_name");
                    mUpdateInfo = new UpdateInfo();
                    mUpdateInfo.setPackageName(packageName);
                    mUpdateInfo.setUpdateTime(target.optString("publish_time"));
                    mUpdateInfo.setMust_update(target.optBoolean("must_update"));
                    mUpdateInfo.setChangeLogs(target.optString("release_note"));

                    JSONArray downloadarray = target.getJSONArray("download_list");
                    // Each entry overwrites the URL, so the last entry in download_list wins. With
                    // two entries, the second "downloadurl" is the one that gets downloaded.
                    for (int i = 0; i < downloadarray.length(); i++) {
                        JSONObject obj =
                                downloadarray.getJSONObject(i);
                        mUpdateInfo.setUrl(obj.optString("downloadurl"));
                    }

                    // version_num is read as a string and converted with Integer.valueOf before it
                    // is compared with the installed versionCode.
                    mUpdateInfo.setVersionCode(Integer.valueOf(target.optString("version_num")));
                    mUpdateInfo.setVersionName(target.optString("version_name"));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * An optional update uses a standard AlertDialog whose cancel button just dismisses it. A
     * mandatory one (must_update) uses a non-cancelable DialogIosAlert whose cancel button
     * finishes this activity.
     */
    public void showVersionUpdateDialog() {

        if (!mUpdateInfo.isMust_update()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("你有新版本需要更新");
            builder.setMessage(mUpdateInfo.getChangeLogs());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    downloadApk();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            new DialogIosAlert(this).builder()
                    .setTitle("你有新版本需要更新").setMsg(mUpdateInfo.getChangeLogs())
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    })
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            downloadApk();
                        }
                    })
                    .show();

        }
    }

    /**
     * Set to true by the progress dialog's dismiss listener. getFileFromServer checks it before
     * writing each chunk and returns null when it is set.
     */
    private boolean cancel = false;

    /**
     * The progress dialog cannot be cancelled by back or outside touches, so it is dismissed only
     * from the worker thread below: on success, failure or exception.
     */
    private void downloadApk() {

        final ProgressDialog pd;
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载更新");
        pd.show();
        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                cancel = true;
            }
        });

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File file = null;
                    // The APK is written as "<app_name>.apk" into external storage when it is
                    // mounted, otherwise into the app's internal files directory.
                    String path = getSDPath(MainActivity.this);
                    file = getFileFromServer(MainActivity.this, mUpdateInfo.getUrl(),
                            path, getResources().getString(R.string.app_name) + ".apk", pd);
                                // The installer is launched only for a non-null file that passes
                                // the package-name and signature check. Otherwise the file is
                                // deleted and a failure toast is shown.
                                if (file != null && isSignedLikeThisApp(file)) {
                                    installApk(file);
                                    pd.dismiss(); // 结束掉进度条对话框
                                } else {
                                    if (file != null) {
                                        file.delete();
                                    }
                                    pd.dismiss(); // 结束掉进度条对话框
                                    // Toasts must be shown on the UI thread, so the worker thread
                                    // posts them with runOnUiThread.
                                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "安装包下载失败", Toast.LENGTH_SHORT).show());
                                }
                } catch (Exception e) {
                    // Any exception in connecting, reading, writing or checking lands here: the
                    // dialog is closed and the same failure toast is shown.
                    pd.dismiss();
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "安装包下载失败", Toast.LENGTH_SHORT).show());
                }
            }
        }.start();
    }

    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        // Reads the downloaded archive's package info together with its signing certificates.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive is rejected if it cannot be parsed, carries no signatures, or declares a
        // package name other than this app's.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the installed and downloaded signature arrays element by
            // element and in order, so the same certificates in a different order would not match.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    protected void installApk(File file) {
        // The activity is finished first, and the package-archive ACTION_VIEW intent then hands
        // the file to the system installer. FLAG_ACTIVITY_NEW_TASK starts the installer in its own
        // task.
        finish();
        Intent intent = new Intent();
        // 执行动作
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 下载文件，取消下载时返回null
     *
     * @param context
     * @param httpUrl
     * @param dir
     * @param filename
     * @param pd
     * @return File
     * @throws Exception
     */
    public File getFileFromServer(Context context, String httpUrl, String dir, String filename, ProgressDialog pd) throws Exception {
        URL url = new URL(httpUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 500 ms applies only to establishing the connection; no read timeout is set.
        conn.setConnectTimeout(500);
        // 获取到文件的大小
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dir, filename);
        // Any earlier copy is removed so the new download starts from an empty file.
        if (file.exists()) {
            file.delete();

        }
        FileOutputStream fos = new FileOutputStream(file);
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] buffer = new byte[1024];
        int len;
        int total = 0;
        try {
            // Reads in 1024-byte chunks and reports the running byte total. For example, after
            // three full chunks the progress shows 3072.
            while ((len = bis.read(buffer)) != -1) {
                if (cancel)
                    break;
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The nested finally closes the input stream and disconnects even if closing the
            // output stream throws.
            try {
                fos.close();
            } finally {
                bis.close();
                is.close();
                conn.disconnect();
            }
        }
        // A cancelled download leaves a partial file on disk but returns null, so the caller
        // treats it as a failure.
        if (cancel) {
            file = null;
        }
        return file;
    }


    @Override
    public void onBackPressed() {
        // The community tab's tag depends on app type: 1 is gNavCommunity, 2 is tNavCommunity and
        // 3 is sNavCommunity. For any other type, temp stays empty.
        String tag = mTabHost.getCurrentTabTag();
        String temp = "";
        switch (UserDataManager.getInstance().getAppType()) {
            case 1:
                temp = "gNavCommunity";
                break;
            case 2:
                temp = "tNavCommunity";
                break;
            case 3://学生
                temp = "sNavCommunity";
                break;
        }
        // On the community tab, back is handed entirely to that fragment's onBack(0) and consumed
        // here.
        if (temp.equals(tag)) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
            ((BackPressedListener) f).onBack(0);
            return;
        }
        //校园
        if ((tag.equals("tNavSchool")
                || tag.equals("sNavSchool"))
                && JCVideoPlayer.backPress()) {
            return;
        }
        // Anything not handled above goes to the home screen instead of finishing, so this
        // activity stays alive in the background.
        toHome();
    }

    /**
     * homekey回到home屏幕
     */
    public void toHome() {
        // Sends a HOME-category MAIN intent, which shows the launcher the same way the home key
        // does.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    public String getSDPath(Context context) {
        File sdDir = null;
        // Only the MEDIA_MOUNTED state counts as usable external storage; any other state falls
        // back to internal storage.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

        if (!sdCardExist) {
            File path = new File(context.getFilesDir().getAbsolutePath());
            if (!path.exists()) {
                path.mkdirs();
            }
            sdDir = path;
        } else
            sdDir = Environment.getExternalStorageDirectory();

        return sdDir != null ? sdDir.toString() : "";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 with result code 11 is handled here; every other result is only
        // passed to the superclass.
        switch (requestCode) {
            case 11:
                if (resultCode == 11) {
                    int tyoe = UserDataManager.getInstance().getAppType();
                    String xiaoyuan = "";
                    // App types 1 and 2 both map to the "tNavSchool" tag and type 3 maps to
                    // "sNavSchool"; any other type keeps an empty tag.
                    switch (tyoe) {
                        case 1:
                            xiaoyuan = "tNavSchool";
                            break;
                        case 2:
                            xiaoyuan = "tNavSchool";
                            break;
                        case 3://学生
                            xiaoyuan = "sNavSchool";
                            break;
                    }
                    Fragment f = getSupportFragmentManager()
                            .findFragmentByTag(xiaoyuan);
                    // The fragment exists only if its tab has been shown, so a null lookup quietly
                    // skips the call.
                    if (f != null) {
                        ((MainPubSchoolFragment) f).setStopRefresh(true);
                    }
                }
                break;
        }
    }

    /**
     * Uses the student id from the "student" preferences, falling back to the user's
     * default_target_id when that id is 0. It builds a per-student key, for example id 1024 gives
     * "new_time1024". IntegralPopup is shown only when Util.getTime() differs from the value last
     * stored under that key, and the new value is saved before the popup starts.
     */
    private void isStartIntegral() {
        SharedPreferences pref = getSharedPreferences("student", Activity.MODE_PRIVATE);
        Long studentId = pref.getLong("studentId", 0);
        if (studentId == 0) {
            studentId = UserDataManager.getInstance().getUser().default_target_id;
        }
        final String KEY = "new_time" + studentId;
        String new_time = Util.getTime();
        boolean vip = AppRightUtil.isVip();
        if (vip) {
            String old_time = ShareUtil.getInstance().getString(KEY);
            try {
                Calendar cale = Calendar.getInstance();
                Date newtime = cale.getTime();
                long new_time_long = newtime.getTime();
                String vip_time = AppRightUtil.getStudentRight().vip_expire_date;
                // The expiry string is parsed as a date only, so it means midnight at the start of
                // that day in the default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date vip_time_date = sdf.parse(vip_time);
                long vip_time_long = vip_time_date.getTime();
                long between = (vip_time_long - new_time_long);
                // The window is 24*60*60*1000*5 = 432,000,000 ms, which fits in int arithmetic.
                // For example, an expiry 3 days away gives a positive between below that limit, so
                // the popup can show. An expiry already passed gives between <= 0, so no popup.
                if (between < 24 * 60 * 60 * 1000 * 5 && between > 0) {
                    if (!new_time.equals(old_time)) {
                        ShareUtil.getInstance().saveString(KEY, new_time);
                        Intent intent = new Intent(this, IntegralPopup.class);
                        this.startActivity(intent);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // For non-VIP users there is no expiry window; the popup shows whenever the stored
            // time value differs.
            String old_time = ShareUtil.getInstance().getString(KEY);
            if (!new_time.equals(old_time)) {
                ShareUtil.getInstance().saveString(KEY, new_time);
                Intent intent = new Intent(this, IntegralPopup.class);
                this.startActivity(intent);
            }
        }
    }
}
