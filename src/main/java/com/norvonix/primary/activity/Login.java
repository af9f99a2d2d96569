/*
 * Drives sign-in for the app. It fills in saved credentials, posts the login form and signs into
 * the TIM SDK. It then runs a chain of GET requests that load student or teacher data, classes,
 * rights and app modules, and finally opens MainActivity. Each step is started from the success
 * callback of the step before it, so the order is set by the callbacks and not by any single
 * method; a failure at any step shows a toast and restores the form through dissLoading. Data
 * passes between steps through UserDataManager and ShareUtil, while the fields username, userpwd,
 * appType, isBinding and isCancel carry choices across callbacks.
 */
package com.norvonix.primary.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dd.CircularProgressButton;
import com.huawei.android.pushagent.PushManager;
import com.loopj.android.http.RequestParams;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.bindService.TecentBindService;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.offline_push.MessageEvent;
import com.norvonix.primary.common.offline_push.PushUtil;
import com.norvonix.primary.common.util.ImeiUtil;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.event.RefreshEvent;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login extends BasicAppCompatActivity {
    private CheckBox checkBox;
    private EditText editUser, editPass;
    /**
     * Set either from saved preferences in autoLogin or from the trimmed text fields when the
     * button is pressed; login() and its callbacks read them.
     */
    private String username, userpwd;

    private String TAG = "Login";
    private CircularProgressButton btnLogin = null;
    private Button btnForget = null;
    private Button btnRegister = null;
    /**
     * -1 means no type is known, and the login request then sends account_type 0; initData sets it
     * from the intent or from preferences before each request.
     */
    private int appType = -1;
    /**
     * Cleared only when the login reply has code 22, which makes intentPage open
     * GetVerificationCodeActivity instead of MainActivity; onResume sets it back to true.
     */
    private boolean isBinding = true;
    /**
     * Account name passed in the intent by an identity switch; when it equals username, a
     * successful login skips the IM sign-in and starts requestBasicInfo directly.
     */
    private String username_switch;
    private ProgressBar mProgress;
    /**
     * Application context taken from BbcApplication; getVersion uses it for the package lookup.
     */
    private Context mApplication;
    /**
     * Set by onBackPressed while loading is shown, then read and cleared by isCancel() at the next
     * check in the request chain.
     */
    private boolean isCancel = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        //保存全局上下文了
        mApplication = BbcApplication.context;
        // isNotice stays false while this screen exists; onDestroy sets it back to true.
        BbcApplication.isNotice = false;
        initIM();
        findView();
        setListener();
        // autoLogin is posted to the main thread's queue and runs 100 ms after onCreate, by which
        // time findView has bound the fields it writes to.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                autoLogin();
            }
        }, 100);
    }

    /**
     * Chooses appType for the next request. An intent "username" equal to username takes the
     * intent's "appType" (default -1). Otherwise a saved "account_no" equal to username takes the
     * saved "appType" only when it is 1 to 3, else appType keeps its value. Any other case resets
     * it to -1. Example: saved account "a1" with type 2 and username "a1" gives 2; username "b2"
     * gives -1.
     */
    private void initData() {
        //是否存储了上一次切换身份用户得登陆信息
        username_switch = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(username_switch) && username_switch.equals(username)) {
            if (username_switch.equals(username)) {
                appType = getIntent().getIntExtra("appType", -1);
            }
        } else {
            String username_local = ShareUtil.getInstance().getString("account_no");
            if (!TextUtils.isEmpty(username_local) && username_local.equals(username)) {
                int typeTemp = ShareUtil.getInstance().getInt("appType");
                if (1 <= typeTemp && typeTemp <= 3) {
                    appType = typeTemp;
                }
            } else {
                appType = -1;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset each time the screen returns to the front, for example after
        // GetVerificationCodeActivity closes, so the next login goes to MainActivity unless code
        // 22 arrives again.
        isBinding = true;
    }

    /**
     * Each non-empty saved value is written both to its field and to username or userpwd; login
     * runs only when both end up non-empty, so with nothing saved the screen waits for the button.
     */
    private void autoLogin() {
        String autoLoginAccountNo = ShareUtil.getInstance().getString("account_no");
        String autoPassword = ShareUtil.getInstance().getString("password");
        if (autoLoginAccountNo != null && autoLoginAccountNo.length() > 0) {
            username = autoLoginAccountNo;
            editUser.setText(autoLoginAccountNo);
        }
        if (autoPassword != null && autoPassword.length() > 0) {
            userpwd = autoPassword;
            editPass.setText(autoPassword);
        }
        if (username != null && username.length() > 0 && userpwd != null && userpwd.length() > 0) {
            login();
        }
    }

    /*
     * 集成腾讯IM代码
 	 */
    private void initIM() {
        //进程必须初始化才能做登陆登出
        TIMManager.getInstance().init(BbcApplication.context);
        //这个必须加上
        RefreshEvent.getInstance();
        //关掉好友关系链和群相关的资料存储功能
        TIMManager.getInstance().enableFriendshipStorage(false);
        TIMManager.getInstance().enableGroupInfoStorage(false);
        // 设置腾讯IM离线推送
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        // These settings apply only once passed to configOfflinePushSettings below, after init at
        // the top of this method has run.
        settings.setEnabled(true);
        settings.setC2cMsgRemindSound(null);
        TIMManager.getInstance().configOfflinePushSettings(settings);
    }

    private void findView() {
        // Must run before setListener and autoLogin, which use these views without null checks.
        checkBox = (CheckBox) findViewById(R.id.login_pwd_bt);
        mProgress = (ProgressBar) findViewById(R.id.login_progress);
        editUser = (EditText) findViewById(R.id.login_user_edit);
        editPass = (EditText) findViewById(R.id.login_passwd_edit);

        btnLogin = (CircularProgressButton) findViewById(R.id.login_login_btn);
        // showLoading sets progress 50 and dissLoading sets 0; onBackPressed treats any value
        // other than 0 as a login in progress.
        btnLogin.setIndeterminateProgressMode(true);

        btnForget = (Button) findViewById(R.id.forget_passwd);
    }

    private void setListener() {
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box shows the password as plain text; an unchecked box masks it.
                if (checkBox.isChecked()) {
                    editPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(Login.this, ActivityForgetPwdActivity.class);
                startActivity(intent);
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed input replaces any values autoLogin set. An empty username is reported
                // before an empty password, and login runs only when both are filled.
                username = editUser.getText().toString().trim();
                userpwd = editPass.getText().toString().trim();
                if (username.equals("")) {
                    Toast.makeText(Login.this, R.string.user_null, Toast.LENGTH_SHORT).show();
                } else if (userpwd.equals("")) {
                    Toast.makeText(Login.this, R.string.pwd_null, Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
            }
        });
    }

    /**
     * Public and taking a View, the signature Android uses for onClick handlers declared in layout
     * XML.
     */
    public void login_back(View v) {
        finish();
    }

    /**
     * Locks the form while a request chain runs. dissLoading undoes each change and is called on
     * every failure, on cancel and in onStop.
     */
    private void showLoading() {
        btnLogin.setProgress(50);
        editUser.setEnabled(false);
        editPass.setEnabled(false);
        btnForget.setEnabled(false);
    }

    private void dissLoading() {
        btnLogin.setProgress(0);
        editUser.setEnabled(true);
        editPass.setEnabled(true);
        btnForget.setEnabled(true);
    }

    /*
     * 腾讯IM登陆
     */
    private void LoginTencentIm() {
        // Uses the im_id and im_user_sign that parseLoginJsonObject stored on the User; the same
        // numeric app id is passed both as login's first argument and as the string app id on
        // TIMUser.
        User user = UserDataManager.getInstance().getUser();

        TIMUser imuser = new TIMUser();
        imuser.setAccountType("YOUR_ACCOUNT_TYPE");
        imuser.setAppIdAt3rd(String.valueOf(1400018843));
        imuser.setIdentifier(user.im_id);

        final String sign = user.im_user_sign;
        TIMManager.getInstance().login(1400018843, imuser, sign, new TIMCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        L.e(TAG, "登陆腾讯IM失败原因-" + "login failed. code: " + code + " errmsg: " + desc);
                        // Code 6208 gets a message saying the account was signed in on another
                        // device, and every other code gets a generic retry message; both restore
                        // the form.
                        if (code == 6208) {
                            Toast.makeText(Login.this, "其他设备登录过帐号，请重新登录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Login.this, "登录失败，请重新登陆", Toast.LENGTH_LONG).show();
                        }
                        Login.this.dissLoading();
                    }

                    @Override
                    public void onSuccess() {
                        // Push registration runs first, then requestBasicInfo starts the data
                        // chain while the nickname and avatar updates run alongside it; those two
                        // only log their results.
                        setXiaomiAndHuawei();
                        L.d(TAG, "登陆成功");
                        requestBasicInfo();
                        setImName();
                        setImAvatar();
                    }
                }
        );
    }

    private void setXiaomiAndHuawei() {
        // 为保证弹出通知前一定调用本方法，需要将初始化消息推送服务代码置于所有推送相关操作的最前面
        PushUtil.getInstance();
        // MiPushClient registers only when MANUFACTURER is exactly "Xiaomi" and the code runs in
        // the main process; PushManager.requestToken runs when it is "HUAWEI"; other makers
        // register nothing here.
        MessageEvent.getInstance();
        // 注册小米推送服务
        String deviceMan = android.os.Build.MANUFACTURER;
        if (deviceMan.equals("Xiaomi") && shouldMiInit()) {
            MiPushClient.registerPush(BbcApplication.context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        } else if (deviceMan.equals("HUAWEI")) {
            PushManager.requestToken(BbcApplication.context);
        }
    }

    /**
     * Returns true only when a running process entry has this pid and a name equal to the package
     * name, which is the app's main process; secondary processes carry a different name and get
     * false.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (Object process : processInfos) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) process;
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void setImName() {
        User user = UserDataManager.getInstance().getUser();
        // Sets the IM nickname from user.name; failure is only logged and does not stop the login.
        TIMFriendshipManager.getInstance().setNickName(user.name, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.e(TAG, "setNickName failed: " + code + " desc: " + desc);
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "setNickName succ");
            }
        });
    }

    private void setImAvatar() {
        User user = UserDataManager.getInstance().getUser();
        // Sets the IM avatar from the user's picture URL; as with the nickname, a failure is only
        // logged.
        TIMFriendshipManager.getInstance().setFaceUrl(user.getPicture_url(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.e(TAG, "setFaceUrl failed: " + code + " desc" + desc);
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "setFaceUrl succ");
            }
        });
    }

    /**
     * Returns this package's versionName, or null when the lookup throws NameNotFoundException;
     * login replaces null with an empty string before sending.
     */
    private String getVersion() {
        String version = null;
        try {
            PackageInfo pi = mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /*
     * 登陆按钮
 	 */
    private void login() {
        // A pending cancel stops here before any request is sent.
        if (!isCancel()) {
            //接受中间栏点击过来而从新登陆的标记
            studentid = getIntent().getLongExtra("studentId", -1);
            if (studentid != -1) {
                changeDifferentSchoolStudent(studentid);
            } else {
                // Must run before the parameters are built, since account_type comes from appType.
                initData();
                showLoading();
                String version = getVersion();
                if (version == null) {
                    version = new String();
                }
                //生成网络请求参数
                String[] key;
                Object[] value;
                // Both branches send the same seven keys and differ only in account_type: 0 when
                // appType is -1, otherwise appType (appType 2 sends 2).
                if (appType == -1) {
                    key = new String[]{"account_no", "password", "version", "device_type", "device_code", "description", "account_type"};
                    // The password is sent as Util.getMD5Str of the trimmed input, device_type is
                    // 2, and description joins IMEI, phone and OS version from ImeiUtil into one
                    // string.
                    value = new Object[]{username, Util.getMD5Str(userpwd), version, 2, ImeiUtil.getSerial(),
                            "IMEI:" + ImeiUtil.getIMEI() + ",phone:" + ImeiUtil.getPhone() + ",OSVersion:" + ImeiUtil.getOSVersion()
                            , 0};
                } else {
                    key = new String[]{"account_no", "password", "version", "device_type", "device_code", "description", "account_type"};
                    value = new Object[]{username, Util.getMD5Str(userpwd), version, 2, ImeiUtil.getSerial(),
                            "IMEI:" + ImeiUtil.getIMEI() + ",phone:" + ImeiUtil.getPhone() + ",OSVersion:" + ImeiUtil.getOSVersion()
                            , appType};
                }
                RequestParams params = Util.buildPostParams(key, value);
                MyAsyncHttpClient.post(Login.this, Macro.loginUrl, params, new MyJsonResponse() {
                    public void onMySuccess(JSONObject response) {
                        super.onMySuccess(response);
                        if (!isCancel()) {
                            //装配数据
                            UserDataManager.getInstance().parseLoginJsonObject(response, userpwd);
                            User user = UserDataManager.getInstance().getUser();

                            // A null target_id stops the chain here with a toast, before any IM
                            // sign-in or service binding.
                            if (user.target_id == null) {
                                Toast.makeText(Login.this, "你的账号还没有配置正确，请联系学校", Toast.LENGTH_SHORT).show();
                                dissLoading();
                            } else {
                                //切换身份的同一账号无需重新登录IM
                                if (!TextUtils.isEmpty(username_switch) && username_switch.equals(username)) {
                                    // Same-account identity switch: the IM session is kept and the
                                    // data chain starts at once.
                                    requestBasicInfo();
                                } else {
                                    // A new account signs into IM first, and its onSuccess calls
                                    // requestBasicInfo; in both branches bindService then runs
                                    // with the username.
                                    LoginTencentIm();
                                }
                                //绑定服务
                                TecentBindService.bindService(username, getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);
                        if (!isCancel()) {
                            // optInt gives 0 when "code" is missing, which falls to the last
                            // branch. Codes 1 to 4 map to fixed string resources. Code 22 is
                            // handled like a success but clears isBinding. Any other code shows
                            // the server's "text", or R.string.login_error when it is empty.
                            int code = response.optInt("code");
                            if (code == 1) {
                                Toast.makeText(Login.this, R.string.pwd_error, Toast.LENGTH_SHORT).show();
                                dissLoading();
                            } else if (code == 2) {
                                Toast.makeText(Login.this, R.string.class_info_null, Toast.LENGTH_SHORT).show();
                                dissLoading();
                            } else if (code == 3) {
                                Toast.makeText(Login.this, R.string.baby_info_null, Toast.LENGTH_SHORT).show();
                                dissLoading();
                            } else if (code == 4) {
                                Toast.makeText(Login.this, R.string.account_info_null, Toast.LENGTH_SHORT).show();
                                dissLoading();
                            } else if (code == 22) {
                                //装配数据
                                UserDataManager.getInstance().parseLoginJsonObject(response, userpwd);
                                User user = UserDataManager.getInstance().getUser();

                                // Makes intentPage route to GetVerificationCodeActivity once the
                                // chain finishes; code 22 always signs into IM, even for an
                                // identity switch.
                                isBinding = false;

                                if (user.target_id == null) {
                                    Toast.makeText(Login.this, "您的账号缺少班级，请联系学校", Toast.LENGTH_SHORT).show();
                                    dissLoading();
                                } else {
                                    LoginTencentIm();
                                    TecentBindService.bindService(username, getApplicationContext());
                                }
                            } else {
                                String text = response.optString("text");
                                if (text == null || "".equals(text)) {
                                    Toast.makeText(Login.this, R.string.login_error, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(Login.this, text, Toast.LENGTH_SHORT).show();
                                }
                                dissLoading();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Kept as a field so the positive button's listener can dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Holds the "studentId" intent extra read in login(), or -1 when it is absent.
     */
    long studentid;

    /**
     * Shows a warning dialog when the password equals the tail of the username or its length is
     * outside 6 to 20, and returns true when shown, which makes intentPage stop. Type 3 compares
     * the last 6 characters, every other type the last 8. Example: username "13800001234" gives
     * "001234" for type 3 and "00001234" for type 1. A non-matching password of length 6 to 20
     * returns false.
     */
    private boolean checkDefaultPsw(int type, long id) {
        boolean result = true;
        String temp;
        switch (type) {

            case 3:
                // Math.max keeps the start index at 0 when the username is shorter than 6, so the
                // whole name is compared.
                temp = username.substring(Math.max(0, username.length() - 6));
                break;
            default:
                temp = username.substring(Math.max(0, username.length() - 8));
                break;
        }
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请不要使用初始密码登录，这样可能会导致密码泄露，为了您的账号安全请及时修改密码，谢谢！")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the password-change screen with request code 502;
                        // onActivityResult finishes this activity when it returns RESULT_OK.
                        Intent intent = new Intent(Login.this, FirstEditPswActivity.class);
                        intent.putExtra("account", username);
                        intent.putExtra("id", id);
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 502);
                        alertDialog.dismiss();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // A first back press closes the login screen; returning true for every key
                        // means no key can dismiss the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            finish();
                        }
                        return true;
                    }
                })
                .create();
        // Together with the key listener, only the two buttons and back can leave the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        if (temp.equals(userpwd)) {
            alertDialog.show();
        } else {
            // A length under 6 or over 20 reuses the same dialog with a different message.
            if (userpwd.length() < 6 || userpwd.length() > 20) {
                alertDialog.setMessage("您的密码过于简单,容易造成信息泄露,请及时修改密码，谢谢！");
                alertDialog.show();
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * appType 3 in UserDataManager takes the student path through getSingleStudentInfo; every
     * other type goes straight to school info with school_id from the login reply.
     */
    private void requestBasicInfo() {
        User latestUser = UserDataManager.getInstance().getUser();

        if (3 == UserDataManager.getInstance().getAppType()) {//app身份
            getSingleStudentInfo();
        } else {//老师身份
            getSchoolInfo(latestUser.school_id);
        }
    }

    /*
     * 登陆成功后意图跳转
     */
    private void intentPage() {
        // Order matters: default-password check, then the verification route for code 22, and only
        // then saving credentials and opening MainActivity. A login stopped by the dialog or by
        // verification leaves the stored credentials unchanged.
        if (checkDefaultPsw(UserDataManager.getInstance().getAppType(), UserDataManager.getInstance().getUser().account_id)) {
            dissLoading();
        } else if (!isBinding) {
            //没有手机验证码
            startActivityForResult(new Intent(Login.this, GetVerificationCodeActivity.class), 502);
            dissLoading();
        } else {
            saveAccountPassword();

            Intent intent = new Intent();
            intent.setClass(Login.this, MainActivity.class);
            // SINGLE_TOP reuses a MainActivity already on top of its task; finish removes this
            // screen from the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            dissLoading();
            finish();
        }
    }

    //获取应用模块
    public void getModler() {
        // Last network step of both chains. It converts the "target" array with sycToServer and
        // stores a non-empty result before calling intentPage; a missing or empty array, or an
        // empty conversion, ends with a failure toast.
        final ComponentManager componentManager = new ComponentManager(BbcApplication.context);
        componentManager.getAppModulesByNet(new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // optJSONArray returns null when the key is absent, hence the null test before
                // toString.
                String targetJson = response.optJSONArray("target") == null ? null : response.optJSONArray("target").toString();
                if (targetJson != null && targetJson.length() != 0) {
                    ArrayList<ComponentParent> componentParents = componentManager.sycToServer(targetJson);
                    if (componentParents != null && componentParents.size() != 0) {
                        UserDataManager.getInstance().setComponentParents(componentParents);
                        intentPage();
                    } else {
                        Toast.makeText(BbcApplication.context, "模板信息获取失败", Toast.LENGTH_SHORT).show();
                        dissLoading();
                    }
                } else {
                    Toast.makeText(BbcApplication.context, "模板信息获取失败", Toast.LENGTH_SHORT).show();
                    dissLoading();
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                dissLoading();
                Toast.makeText(BbcApplication.context, "模板信息获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveAccountPassword() {
        // Stores the type, account and password held on the User; autoLogin reads "account_no" and
        // "password" back on the next launch, and initData reads "appType".
        ShareUtil.getInstance().saveInt("appType", UserDataManager.getInstance().getAppType());
        ShareUtil.getInstance().saveString("account_no", UserDataManager.getInstance().getUser().account_no);
        ShareUtil.getInstance().saveString("password", UserDataManager.getInstance().getUser().password);
        // classId is stored only for types other than 3, which have a current class chosen in
        // getClassInfoByTeacherId.
        if (UserDataManager.getInstance().getAppType() != 3) {
            ShareUtil.getInstance().saveLong("classId", UserDataManager.getInstance().getCurrentClassid());
        }
    }

    @Override
    public void onBackPressed() {
        // Progress 0 means idle, so back leaves normally; otherwise the form is restored and
        // isCancel is set, and requests in flight stop at their next isCancel() check.
        if (btnLogin.getProgress() == 0) {
            super.onBackPressed();
        } else {
            dissLoading();
            isCancel = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen restores the form; requests already in flight are not stopped by
        // this.
        dissLoading();
    }

    //获取单个学生信息
    public void getSingleStudentInfo() {
        // With default_target_id 0 the chain ends with a failure toast. A studentId saved in the
        // "student" preferences is reused when it is non-zero, differs from the default and
        // appears in target_id. Example: target_id {11, 12} with default 11 and saved 12 calls
        // changeDifferentSchoolStudent(12); saved 0 or 13 requests student 11.
        if (!isCancel()) {
            User defaultUser = UserDataManager.getInstance().getUser();
            long defaultID = defaultUser.default_target_id;
            if (defaultID != 0) {
                SharedPreferences pref = getSharedPreferences("student", MODE_PRIVATE);
                long[] target_id = UserDataManager.getInstance().getUser().target_id;
                // Boxed Long, unboxed in the comparisons below, so they compare values and not
                // references.
                Long studentId = pref.getLong("studentId", 0);
                boolean contains = false;
                for (int i = 0; i < target_id.length; i++) {
                    if (target_id[i] == studentId) {
                        contains = true;
                    }
                }
                //已经存储的孩子id需要把原先的id赋值回去
                if (studentId != defaultID && studentId != 0 && contains) {
                    changeDifferentSchoolStudent(studentId);
                } else {
                    String[] key = new String[]{"student_id"};
                    Object[] value = new Object[]{defaultID};
                    String params = Util.buildGetParams(1, key, value);
                    MyAsyncHttpClient.get(Login.this, Macro.singleStudentsUrl + params, new MyJsonResponse() {
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                UserDataManager.getInstance().parseSingleStudentJsonObject(response);
                                StudentItem student = UserDataManager.getInstance().getStudentiterm();
                                if (student != null) {
                                    // Records whether this account is the student's first account,
                                    // then continues with the student's school.
                                    isFirst(student);
                                    getSchoolInfo(student.school_id);
                                } else {
                                    Toast.makeText(Login.this, "获取学生信息失败！", Toast.LENGTH_SHORT).show();
                                    dissLoading();
                                }
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                Toast.makeText(Login.this, "获取学生信息失败！", Toast.LENGTH_SHORT).show();
                                dissLoading();
                            }
                        }
                    });
                }
            } else {
                Toast.makeText(Login.this, "获取学生信息失败！", Toast.LENGTH_SHORT).show();
                dissLoading();
            }
        }
    }

    private void isFirst(StudentItem student) {
        // isfirst is true only when the user's account_no equals the student's first_account_no.
        if (UserDataManager.getInstance().getUser().account_no.equals(student.first_account_no)) {
            UserDataManager.getInstance().getUser().isfirst = true;
        } else {
            UserDataManager.getInstance().getUser().isfirst = false;
        }
    }

    /*
     * 获取学校信息
 	 */
    public void getSchoolInfo(Long id) {
        // After the school is parsed, types other than 3 load the teacher's classes, and type 3
        // loads the class given by the student's class_id.
        if (!isCancel()) {
            String[] key = new String[]{"school_id"};
            Object[] value = new Object[]{id};
            String params = Util.buildGetParams(1, key, value);
            MyAsyncHttpClient.get(Login.this, Macro.schoolInfoUrl + params,
                    new MyJsonResponse() {
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                UserDataManager.getInstance().parseSchoolJsonObject(response);
                                StudentItem student = UserDataManager.getInstance().getStudentiterm();
                                if (UserDataManager.getInstance().getAppType() != 3) {
                                    getClassInfoByTeacherId();
                                } else {
                                    getClassInfoByid(student.class_id);
                                }
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                dissLoading();
                                Toast.makeText(getApplicationContext(), "获取学校信息失败！", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
        }
    }

    /*
     * 获取学校下的班级信息
 	 */
    private void getClassInfoByTeacherId() {
        if (!isCancel()) {
            User user = UserDataManager.getInstance().getUser();
            String url = Macro.multyClassInfoUrl + "?account_id=" + user.getAccount_id();
            MyAsyncHttpClient.get(Login.this, url, new MyJsonResponse() {
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    if (!isCancel()) {
                        List<ClassItem> classes = new ArrayList<ClassItem>();
                        // Entries that are not JSON objects are skipped.
                        JSONArray array = response.optJSONArray("target");
                        int len = array.length();
                        ClassItem singleclass;
                        for (int i = 0; i < len; i++) {
                            JSONObject temp = array.optJSONObject(i);
                            if (temp != null) {
                                singleclass = new ClassItem(temp);
                                classes.add(singleclass);
                            }
                        }
                        //把获取到的班级信息存储起来
                        UserDataManager.getInstance().getUser().classList = (ArrayList<ClassItem>) classes;
                        // Picks the class whose id matches default_target_id. If none matches and
                        // the list is empty, the chain fails; if none matches otherwise, the first
                        // class becomes the default. Example: ids [5, 7] with default 9 selects 5.
                        boolean flag = false;
                        for (ClassItem item : classes) {
                            if (item.class_id == UserDataManager.getInstance().getUser().default_target_id) {
                                flag = true;
                                UserDataManager.getInstance().setClassiterm(item);
                                break;
                            }
                        }
                        if (!flag && classes.isEmpty()) {
                            dissLoading();
                            Toast.makeText(Login.this, "获取班级信息失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (!flag) {
                            UserDataManager.getInstance().getUser().default_target_id = classes.get(0).class_id;
                            UserDataManager.getInstance().setClassiterm(classes.get(0));
                        }

                        getClassStudentInfo(UserDataManager.getInstance().getCurrentClassid());
                    }
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    if (!isCancel()) {
                        dissLoading();
                        Toast.makeText(Login.this, "获取班级信息失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /*
     * 获取班级信息
 	 */
    public void getClassInfoByid(Long id) {
        // From getSchoolInfo only type 3 reaches here and goes on to student privileges; other
        // types would load the class's student list instead.
        if (!isCancel()) {
            MyAsyncHttpClient.get(Login.this, Macro.classInfoUrl + "?class_id=" + id,
                    new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                UserDataManager.getInstance().parseClassInfosJsonObject(response);
                                if (3 == UserDataManager.getInstance().getAppType()) {//学生app，要单独获取权限
                                    getStudentPrivileges();
                                } else {
                                    getClassStudentInfo(id);
                                }
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                dissLoading();
                                Toast.makeText(getApplicationContext(), "获取班级信息失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Sends student_id from the loaded student and the account_id, saves the returned student
     * rights, then loads app modules.
     */
    private void getStudentPrivileges() {
        if (!isCancel()) {
            String[] key = new String[]{"student_id", "account_id"};
            Object[] val = new Object[]{UserDataManager.getInstance().getStudentiterm().student_id
                    , UserDataManager.getInstance().getUser().getAccount_id()};
            String params = Util.buildGetParams(2, key, val);
            MyAsyncHttpClient.get(Login.this, Macro.getStudentPrivileges + params,
                    new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                AppRightUtil.saveStudentRight(response);
                                getModler();
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                dissLoading();
                                Toast.makeText(getApplicationContext(), "家长权限获取失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BbcApplication.isNotice = true;
    }

    /*
     * 根据班级ID获取班级学生个数和信息
 	 */
    public void getClassStudentInfo(long classId) {
        // Unlike the other requests this one passes the application context; on success the
        // teacher path moves on to school privileges.
        if (!isCancel()) {
            MyAsyncHttpClient.get(getApplicationContext(), Macro.classStudentsUrl + "?class_id=" + classId,
                    new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                UserDataManager.getInstance().getStudentListData().parseStudentListData(response);
                                getPrivilegesInfo();
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                dissLoading();
                                Toast.makeText(getApplicationContext(), "获取班级学生信息失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen returning RESULT_OK closes the login screen; both started screens use
        // request code 502, and other results keep this screen open.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Sends account_id and the school_id parsed in getSchoolInfo, saves the school rights, then
     * loads app modules.
     */
    public void getPrivilegesInfo() {
        if (!isCancel()) {
            User curUser = UserDataManager.getInstance().getUser();
            School school = UserDataManager.getInstance().getSchool();
            String[] paramkey = new String[]{"account_id", "school_id"};
            Object[] paramvalue = new Object[]{curUser.account_id, school.school_id};
            String params = Util.buildGetParams(2, paramkey, paramvalue);

            MyAsyncHttpClient.get(Login.this, Macro.getPrivileges + params,
                    new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);
                            if (!isCancel()) {
                                AppRightUtil.saveSchoolRight(response);
                                getModler();
                            }
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            if (!isCancel()) {
                                dissLoading();
                                Toast.makeText(getApplicationContext(), "获取权限失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Returns true at most once per back press: it clears the flag, starts an IM logout whose
     * result is only logged, unbinds TecentBindService and restores the form. Since the flag is
     * cleared, later checks return false.
     */
    private boolean isCancel() {
        boolean result = false;
        if (isCancel) {
            isCancel = false;
            TIMManager.getInstance().logout(new TIMCallBack() {

                @Override
                public void onSuccess() {
                    L.i(TAG, "登出成功");
                }

                @Override
                public void onError(int code, String desc) {
                    L.d(TAG, "logout failed. code: " + code + " errmsg: " + desc);
                }
            });
            TecentBindService.unbindService(Login.this);
            dissLoading();
            result = true;
        }
        return result;
    }

    /*
     * 切换不同学校的孩子
 	 */
    public void changeDifferentSchoolStudent(long studentId) {
        // Loads one student by id and continues with isFirst and getSchoolInfo, like
        // getSingleStudentInfo; called from login when the intent carries a studentId and from
        // getSingleStudentInfo for a saved child.
        if (!isCancel()) {
            String[] key = new String[]{"student_id"};
            Object[] value = new Object[]{studentId};
            String params = Util.buildGetParams(1, key, value);
            MyAsyncHttpClient.get(Login.this, Macro.singleStudentsUrl + params, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    if (!isCancel()) {
                        UserDataManager.getInstance().parseSingleStudentJsonObject(response);
                        StudentItem student = UserDataManager.getInstance().getStudentiterm();
                        if (student != null) {
                            isFirst(student);
                            getSchoolInfo(student.school_id);
                        }
                    }
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    if (!isCancel()) {
                        Toast.makeText(Login.this, "获取学生信息失败！", Toast.LENGTH_SHORT).show();
                        dissLoading();
                    }
                }
            });
        }
    }
}
