/*
 * Shows the pub_video_confirm layout and closes on the cancel button or on any touch the activity
 * itself receives.
 */
package com.norvonix.primary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;

public class ActivityPubVideoConfirmActivity extends BasicAppCompatActivity {
    private Button btn_cancle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.pub_video_confirm);
        btn_cancle = (Button) this.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(mOnCLickListener);
    }

    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new Intent();
            // Only btn_cancle is handled; clicks on any other view do nothing.
            switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            default:
                break;
            }

        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }
}
