/*
 * Lets the user type feedback and post it with their account id. The reply comes back as a Message
 * to a Handler, which parses it and either closes the screen on success or shows an error toast.
 * publishNotice tags the request with PUBLISH so the handler can tell which reply it is.
 */
package com.norvonix.primary.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class DetailSettingFeedActivity extends BasicAppCompatActivity{

    private ImageView mBtnBack;

    /**
     * Request tag given to HttpRequest and compared with arg1 of the reply.
     */
    private int PUBLISH = 1;


    private EventHandler handler = null;
    private Button mBtnPublish;

    private TextView contentview;


    /**
     * Static, holding only a WeakReference, so a pending reply does not keep a finished activity
     * alive; replies that come after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<DetailSettingFeedActivity> mActivity;

        public EventHandler(DetailSettingFeedActivity activity) {
            mActivity = new WeakReference<DetailSettingFeedActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            DetailSettingFeedActivity activity = mActivity.get();
            if(activity != null){
                switch(msg.what){
                    // Message 259 shows the network error toast.
                    case 259:
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;

                    // Message 272 carries the reply JSON in obj, and arg1 tells which request it
                    // answers; only PUBLISH is handled.
                    case 272:
                        JSONObject root = (JSONObject)msg.obj;
                        if(msg.arg1 == activity.PUBLISH){
                            activity.parsePublishsonObject(root);
                        }

                        break;
                    default:

                        break;
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_feed);
        // Must exist before any submit, since HttpRequest is given this handler.
        handler = new EventHandler(this);
        initView();
    }

    public void initView(){
        super.initLayout(pageTitle,true,false,"提交");
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });
        mBtnPublish = (Button)findViewById(R.id.submit);
        mBtnPublish.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                publishNotice();
            }

        });

        contentview = (TextView)findViewById(R.id.feed_content_value);

    }

    /**
     * 提交意见反馈
     */
    public void publishNotice(){
        final Long accountid = UserDataManager.getInstance().getUser().account_id;

        String content = contentview.getText().toString();
        // Only exactly empty text is refused; whitespace-only text is sent.
        if(content.equals("")){
            Toast.makeText(DetailSettingFeedActivity.this, R.string.content_null, Toast.LENGTH_SHORT).show();

        }else{

            String[] key = {"content","account_id"};
            Object[] value = {content,accountid};
            // The count 2 matches the length of the parallel key and value arrays.
            String params  = Util.buildPostParams(2, key,value);
            new HttpRequest(handler,Macro.feedBackUrl,PUBLISH).postRequest(params);

        }
    }

    public void parsePublishsonObject(JSONObject json){
        if(json != null){
           // A missing code defaults to 1, so only an explicit 0 counts as success.
           int code = json.optInt("code",1);
            if(code == 0){
                //发送成功

                Toast.makeText(DetailSettingFeedActivity.this,R.string.feed_success,Toast.LENGTH_SHORT).show();
                finish();
            }else{
                //发送失败

                Toast.makeText(DetailSettingFeedActivity.this,R.string.net_error,Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // The same page name in onResume and onPause lets MobclickAgent pair the start and end.
        MobclickAgent.onPageStart("意见反馈");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("意见反馈");
        MobclickAgent.onPause(this);
    }

}
