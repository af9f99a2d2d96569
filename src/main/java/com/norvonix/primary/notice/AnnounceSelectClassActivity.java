/*
 * Hosts a single-select class tree and returns the chosen class to its caller. The confirm button
 * forwards to the fragment's confirm. A receiver registered only while the activity is resumed
 * turns any ACTION_NEW_ANNOUNCE broadcast into a RESULT_OK result carrying that same intent, then
 * finishes, and AnnouncePersonFragment's onActivityResult reads "id" and "name" from it.
 */
package com.norvonix.primary.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.manager.UserDataManager;

public class AnnounceSelectClassActivity extends BasicAppCompatActivity {
    /**
     * AnnouncePersonFragment passes this code to startActivityForResult and checks it in
     * onActivityResult.
     */
    public static int REQUEST_CODE = 124;

    private AnnounceGroupFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_select_class);
        setTitle();
        initFragment();
    }
    private void setTitle(){
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnounceSelectClassActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.public_head_title)).setText("选择班级");
        TextView btnConfrim = (TextView) findViewById(R.id.public_head_in);
        btnConfrim.setText(R.string.confirm);
        btnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fragment!=null){
                    fragment.confirm();
                }
            }
        });
    }

    private void initFragment() {
        // Builds the class-mode fragment over the user's class list; single select keeps the
        // result to one class.
        fragment = (AnnounceGroupFragment) AnnounceBaseFragment.create(
                AnnounceBaseFragment.Type.TYPE_CLASS,
                UserDataManager.getInstance().getUser().classList,"");
        fragment.setSingleSelect(true);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=manager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter mFilter=new IntentFilter(AnnounceBaseFragment.ACTION_NEW_ANNOUNCE);
        // Registration is paired with onPause, so a broadcast sent while paused is not received.
        registerReceiver(mRececier, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mRececier);
    }

    private BroadcastReceiver mRececier=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast intent itself becomes the result data, extras unchanged.
            AnnounceSelectClassActivity.this.setResult(RESULT_OK,intent);
            finish();
        }
    };
}
