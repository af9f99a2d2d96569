/*
 * Shows a dialog-styled activity with a title and message passed through start(), with only the
 * confirm button visible. Either button logs out of the Tencent IM session, unbinds the Tencent
 * bind service, starts Login in a cleared new task, and then finishes. cancelable, read from the
 * intent, decides whether touches that no view handles, or the back key, can close the dialog
 * without logging out.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicActivity;
import com.norvonix.primary.common.bindService.TecentBindService;
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.manager.UserDataManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

public class SystemDialogActivity extends BasicActivity {
    @BindView(R.id.txt_title) TextView txtTitle;
    @BindView(R.id.txt_msg) TextView txtMsg;
    @BindView(R.id.img_line) ImageView imgLine;
    @BindView(R.id.btn_neg) Button btnNeg;
    @BindView(R.id.btn_pos) Button btnPos;

    private boolean cancelable = true;
    private String _title;
    private String _message;

    /**
     * A null title or message becomes an empty string before going into the extras, so initData
     * always reads a string back.
     */
    public static void start(@NonNull Context context, @NonNull String title, @NonNull String message, boolean cancelable){
        Intent intent = new Intent(context,SystemDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if( message == null )
            message = "";
        if(title == null )
            title ="";
        intent.putExtra("title",title);
        intent.putExtra("message", message);
        intent.putExtra("cancelable",cancelable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios_alert);

        ButterKnife.bind(this);
        initData();
        initView();
    }
    private void initData() {
        Intent intent = getIntent();
        cancelable = intent.getBooleanExtra("cancelable",true);
        _title = intent.getStringExtra("title");
        _message = intent.getStringExtra("message");
    }
    /**
     * logout is asynchronous and its callbacks only log, so the service unbind and the Login
     * launch go ahead without waiting for the result.
     */
    private void reLogin(){
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.d("MainActivity", "logout failed. code: " + code + " errmsg: " + desc);
            }

            @Override
            public void onSuccess() {
                L.i("MainActivity","登出成功");
            }
        });
        TecentBindService.unbindService(BbcApplication.context);
        UserDataManager.getInstance();
        Intent rLoginIntent = new Intent();
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK removes
        // the existing back stack, so Back from Login does not return to the previous screens.
        rLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        rLoginIntent.setClass(BbcApplication.context,Login.class);
        BbcApplication.context.startActivity(rLoginIntent);

    }
    private void initView() {
        txtTitle.setText(_title);
        txtMsg.setText(_message);
        btnPos.setText("确定");
        btnNeg.setText("取消");
        // Hiding the divider and the negative button leaves a single confirm button, although both
        // ids still lead to reLogin.
        imgLine.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
    }

    @OnClick({R.id.btn_neg, R.id.btn_pos})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_neg:
                reLogin();
                break;
            case R.id.btn_pos:
                reLogin();
                break;
        }
        // Runs after either button, so the dialog closes once the login screen has been started.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if( cancelable )
            finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, the back key does nothing, leaving the buttons as the only way out.
        if( cancelable )
            super.onBackPressed();
    }
}
