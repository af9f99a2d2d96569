/*
 * AppCompat version of the base activity, with the same numeric lifecycle status, kill-on-restore
 * flag, Macro.topAct tracking, screen-parameter setup and per-activity HTTP client. It adds a page
 * title read from the launching intent, helpers for the shared header, an error placeholder and
 * toasts, and a getter for the client.
 */
package com.norvonix.primary.common.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.norvonix.primary.R;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.AppManager;
import com.norvonix.primary.manager.InitManager;

import org.json.JSONObject;

public class BasicAppCompatActivity extends AppCompatActivity {

    /**
     * Phase codes: 1 created, 2 started, 3 restarted, 4 resumed, 5 paused, 6 stopped, 7 destroyed;
     * each is set before the super call.
     */
    protected int status = 1;	//当前的Activity状态

    public static final String INTENT_KEY_TITLE = "pageTitle";
    /**
     * Stays empty unless the launching intent carries a pageTitle extra.
     */
    protected String pageTitle = "";   // The page's title of different entry.

    protected AsyncHttpClient client;   // The http client used in the activity.

    public int getStatus(){
        return status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, so a subclass can use pageTitle as soon as its super.onCreate returns.
        getPageTitle();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        status = 1;
        // 添加activity到栈里
        AppManager.getInstance().addAppCompatActivity(this);
        client = MyAsyncHttpClient.createClient(this);
    }

    /**
     * Get the title associated with the activity from intent. If the title is
     * null or the intent is null, the title stays "".
     */
    protected void getPageTitle() {
        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(INTENT_KEY_TITLE);
            if (title != null) {
                pageTitle = title;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            LogTrace.trace("onRestoreInstanceState is not null", 1);
            // Only a bundle written by onSaveInstanceState has killBundle; a missing bundle or
            // flag lets the restore go on normally.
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
            bundle.putBoolean("killtag", true);
            // Always true, so any restore of this saved state ends the process instead of
            // rebuilding the screen.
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
        status = 3;//Activity Restarted
        // onStart follows at once and overwrites this with 2, so a stopped activity coming back
        // goes 6, 3, 2, 4.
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
        // initSysParams runs only while width or height is still zero; after that,
        // onConfigurationChanged alone refreshes them.
        if (Macro.width == 0 || Macro.height == 0) {
            InitManager.getInstance().initSysParams(this);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        status = 7; //Activity Destroyed
        // Passing true also interrupts requests already running, so their callbacks should not
        // reach a destroyed activity.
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

        InitManager.getInstance().initSysParams(this);
    }

    /**
     * The method should be called when result return ok in the onSuccess
     * callback.
     */
    public void onResultOk(JSONObject data, int reqId) {

    }

    public void initLayout(String title, boolean leftshow, boolean rightshow,
                           String rightName) {
        // Expects the shared header views in the current layout; without them findViewById returns
        // null and these calls throw.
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

    /**
     * Shows the layout_nothing placeholder if the layout has one, and replaces its message only
     * when msg is non-null, so null keeps the text from the layout; text_msg_error must exist
     * whenever layout_nothing does.
     */
    public void showErrorLayout(String msg) {
        View layout = findViewById(R.id.layout_nothing);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
            TextView textMsg = (TextView) findViewById(R.id.text_msg_error);
            if (msg != null) {
                textMsg.setText(msg);
            }
        }
    }

    /**
     * Does nothing on layouts without the placeholder.
     */
    public void hideErrorLayout() {
        View layout = findViewById(R.id.layout_nothing);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    @Override
    public Resources getResources() {
        // Forces a default Configuration on every fetch, so resources ignore user settings such as
        // font scale.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @NonNull
    public void showToast(String msg) {
        // Uses the activity itself as context, so unlike the fragment helper there is no null
        // check.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
