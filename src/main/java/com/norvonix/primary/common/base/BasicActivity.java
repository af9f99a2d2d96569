/*
 * Base activity that hides the title bar and keeps a numeric lifecycle status. It registers itself
 * with AppManager on create, removes itself on destroy, and owns an HTTP client whose requests are
 * cancelled on destroy. On resume it becomes Macro.topAct and fills in screen parameters through
 * InitManager if they are not set yet. Saved state carries a flag that makes any later restore
 * kill the process through AppManager.
 */
package com.norvonix.primary.common.base;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.norvonix.primary.R;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.AppManager;
import com.norvonix.primary.manager.InitManager;

public class BasicActivity extends Activity {

    /**
     * Phase codes: 1 created, 2 started, 3 restarted, 4 resumed, 5 paused, 6 stopped, 7 destroyed;
     * each is set before the super call.
     */
    protected int status = 1;	//当前的Activity状态

    protected AsyncHttpClient client;

    public int getStatus(){
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        status = 1;
        // 添加activity到栈里
        AppManager.getInstance().addActivity(this);
        client = MyAsyncHttpClient.createClient(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LogTrace.trace("onRestoreInstanceState is not null", 1);
            Bundle bundle = savedInstanceState.getBundle("killBundle");
            if (bundle != null) {
                boolean killtag = bundle.getBoolean("killtag", false);
                if (killtag) {
                    LogTrace.trace("hubaobei exception. kill itself.");
                    AppManager.getInstance().killAppStoreProcess();
                }
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            Bundle bundle = new Bundle();
            // The flag is always true, so whenever the system restores state saved here,
            // onRestoreInstanceState finds it and calls killAppStoreProcess instead of rebuilding.
            bundle.putBoolean("killtag", true);
            outState.putBundle("killBundle", bundle);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        status = 5; //Activity Paused
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Android calls onStart right after onRestart, so 3 is soon replaced by 2; a stopped
        // activity coming back goes 6, 3, 2, 4.
        status = 3;//Activity Restarted
        super.onRestart();
    }

    @Override
    protected void onStart() {
        status = 2;//Activity Started
        super.onStart();
    }

    @Override
    protected void onStop() {
        status = 6; //Activity Stoped
        super.onStop();
    }

    @Override
    protected void onResume() {
        status = 4; //Activity Run
        Macro.topAct = this;
        // A zero width or height means the system parameters have not been read yet, so
        // initSysParams runs only until they are set.
        if (Macro.width == 0 || Macro.height == 0) {
            InitManager.getInstance().initSysParams(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        status = 7; //Activity Destroyed
        client.cancelAllRequests(true);
        // 删除activity
        AppManager.getInstance().delActivity(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 内存不足时释放cache
        AppManager.getInstance().onLowMemory();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Unlike onResume, this runs on every change, so screen parameters are refreshed after a
        // rotation.
        InitManager.getInstance().initSysParams(this);
    }

    /**
     * Sets the header title, hides the back image when leftshow is false, and shows rightName only
     * when rightshow is true, hiding the right text otherwise; all three header views must exist
     * in the layout.
     */
    public void initLayout(String title, boolean leftshow, boolean rightshow,
                           String rightName) {
        TextView head_title = (TextView) findViewById(R.id.public_head_title);
        head_title.setText(title);
        ImageView head_back = (ImageView) findViewById(R.id.public_head_back);
        if (leftshow == false)
            head_back.setVisibility(View.GONE);
        else
            head_back = (ImageView) findViewById(R.id.public_head_back);
        TextView head_in = (TextView) findViewById(R.id.public_head_in);
        if (rightshow == true)
            head_in.setText(rightName);
        else
            head_in.setVisibility(View.GONE);
    }

    @Override
    public Resources getResources() {
        // Resets the shared Resources to a default Configuration on every fetch, so lookups ignore
        // user settings such as font scale.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
