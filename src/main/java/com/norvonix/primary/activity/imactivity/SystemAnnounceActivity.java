/*
 * Shows the system announcements passed in the launching intent as a list, and opens a tapped
 * announcement in WebViewActivity. Setup runs from onContentChanged, which the framework calls
 * once setContentView installs the layout, so views are looked up after the layout exists.
 * initData must run before initView, because initView hands mAdapter to the list.
 */
package com.norvonix.primary.activity.imactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.WebViewActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.umeng.analytics.MobclickAgent;

public class SystemAnnounceActivity extends BasicAppCompatActivity {
    private SystemAnnounceData mData;
    private ListView mListView;
    private SystemAnnounceAdapter mAdapter;

    private ImageView mTitle_back;
    private TextView mTitle_text;
    private TextView mTitle_btn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_announce);
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();
        initData();
        initView();
    }

    private void initData(){
        Intent intent = getIntent();
        Bundle bundle;
        if (intent != null) {
            bundle = intent.getExtras();
            if ( bundle != null ){
                // Reads the same "data" key that ImConversationActivity writes.
                mData = (SystemAnnounceData) bundle.getSerializable("data");
            }
        }
        // Without intent extras the screen still opens, with an empty list.
        if (mData == null)
          mData = new SystemAnnounceData();
        mAdapter = new SystemAnnounceAdapter(this, mData);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("系统通知"); 		//统计页面
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("系统通知"); 		//统计页面
        MobclickAgent.onPause(this);
    }
    private void initView(){
        initTitle();
        mListView = (ListView)findViewById(R.id.systemMessage_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Each tap forwards the announcement's title, content URL and picture URL, with
                // sharing turned on, to the web view screen.
                SystemAnnounceItem item = mData.getItem(position);
                intent.putExtra("title", item.getTitle());
                intent.putExtra("url", item.getContent_url());
                intent.putExtra("isShare",true);
                intent.putExtra("shareThumb",item.getPic_Url());
                intent.setClass (SystemAnnounceActivity.this.getBaseContext(),
                        WebViewActivity.class);
                startActivity (intent);
            }
        });
    }

    private void initTitle(){
        mTitle_back = (ImageView)findViewById(R.id.public_head_back);
        mTitle_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle_text = (TextView)findViewById(R.id.public_head_title);
        mTitle_text.setText("系统通知");

        mTitle_btn = (TextView)findViewById(R.id.public_head_in);
        // The right-hand header button is hidden on this screen.
        mTitle_btn.setVisibility(View.GONE);
    }
}
