/*
 * Lets the user write a leave-message text and submit it. publish reads the text, builds post
 * parameters from the current user, school and student held by UserDataManager, and sends them
 * with HttpRequest, which is given the weakly held EventHandler and the PUBLISH id. The handler
 * passes a 272 reply whose arg1 equals PUBLISH to parsePublishsonObject, which toasts and closes
 * the screen on code 0.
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
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class NewManagerFeed extends BasicAppCompatActivity{
    
  private ImageView mBtnBack;
  private Button mBtnPublish;
  /**
   * Passed as the first argument to Util.buildPostParams.
   */
  public final int TEACHER_TEACHERS = 4;
  /**
   * Request id given to HttpRequest and compared with msg.arg1 in EventHandler.
   */
  private int PUBLISH = 1;
  private EventHandler handler = null; 
  @Override  
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_manager_feed);
    handler = new EventHandler(this);
    // RESULT_OK is set before anything else, so the caller receives it even if the user leaves
    // without submitting.
    setResult(RESULT_OK);
    initView();
  }
  
  @Override
  public void onResume(){
      super.onResume();
      MobclickAgent.onPageStart( "新建校长信箱" );
      MobclickAgent.onResume(this);
      
  }
  @Override
  public void onPause(){
      super.onPause();
      MobclickAgent.onPageEnd( "新建校长信箱" );
      MobclickAgent.onPause(this);
      
  }
  
  public void initView(){
      super.initLayout("校长信箱", true, false, "确认");
      mBtnBack = (ImageView)findViewById(R.id.public_head_back);
      mBtnBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              finish();
          }
      });
      mBtnPublish = (Button)findViewById(R.id.submit);
      mBtnPublish.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              publish();
          }
      });
      
  }
  
  private void publish(){
    TextView leaveMessageValue = (TextView) findViewById(R.id.leave_message_value);
    String content = leaveMessageValue.getText().toString();
    // Only the exact empty string is rejected; text made only of spaces is sent.
    if(content.equals("")){
      Toast.makeText(this, "请填写留言内容", Toast.LENGTH_SHORT).show();
    } else {
      User user = UserDataManager.getInstance().getUser();
      School school = UserDataManager.getInstance().getSchool();
      StudentItem student = UserDataManager.getInstance().getStudentiterm();
      // names and values pair up by index, so both arrays must keep the same order and length.
      String[] names = {"parent_id", "school_id",
              "student_id", "content"};
      // If the user, school or student is null, reading its id throws NullPointerException.
      Object[] values = {user.account_id, school.school_id,
              student.student_id, content};
      String postString = Util.buildPostParams(TEACHER_TEACHERS, names, values);
      HttpRequest httpRequest = new HttpRequest(handler, Macro.feedLeaveMessage,
              PUBLISH);
      httpRequest.postRequest(postString);
    }
  }
  
  public void parsePublishsonObject(JSONObject json){       
      if(json != null){
          // code defaults to 1 when absent, so only an explicit 0 counts as success; on failure
          // the screen stays open.
          int result = json.optInt("code", 1);   
          if(result == 0){
              Toast.makeText(this, R.string.submit_to_manager, Toast.LENGTH_SHORT).show();
              finish();
          }
          else{
              Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
          }
          
      }

  }
  
  /**
   * Weak reference so a pending reply cannot keep a closed activity alive; replies that arrive
   * after it is collected are ignored.
   */
  private static class EventHandler extends Handler{
      private final WeakReference<NewManagerFeed> mActivity;
      
      public EventHandler(NewManagerFeed activity){
          mActivity = new WeakReference<NewManagerFeed>(activity);
      }

      @Override
      public void handleMessage(Message msg){
          super.handleMessage(msg);
          JSONObject root = null;
          NewManagerFeed activity = mActivity.get();  
          if (activity != null) {
              // Handle message
              switch(msg.what){
              case 259:
                  
                  Toast.makeText(activity, R.string.net_error, 
                          Toast.LENGTH_SHORT).show();
                  break; 
              case 272:                
                  root = (JSONObject)msg.obj;                 
                  if(msg.arg1 == activity.PUBLISH){
                      activity.parsePublishsonObject(root);
                  }
              
                  break;
              }
          }

      }
      
      
  }
}
