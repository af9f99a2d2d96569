/*
 * Lets a teacher write a homework entry with a title, content and photos, and posts it as a
 * multipart upload. The chosen photo paths live in mPathShow, which the PhotoAdapter grid shows
 * and which picker and preview results rewrite in onActivityResult. On publish, a non-empty list
 * goes to ScaleThread, which is given mHandler; otherwise mHandler gets an empty message directly.
 * mHandler builds the form fields and file parts and posts them through ConnectionHelper.
 * mReceiver hides the progress view, turns transport codes and the JSON code into toasts, and on
 * success calls onResultOk, which sets RESULT_OK and closes the screen.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.ObservableScrollView;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.PhotoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.http.ConnectionHelper;
import com.norvonix.primary.common.http.PostFileBody;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.DialogIosSheet;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeWorkActivity extends BasicAppCompatActivity {
    
    private Context mApplication;
    /**
     * Request id compared with msg.arg1 in EventHandler; only a 272 message with this arg1 reaches
     * parsePublishsonObject.
     */
    private int PUBLISH = 1;
    
    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private ObservableScrollView mScrollView;
    private PhotoAdapter photoAdapter;
    private RecyclerView mRecyclerView;
    public View mProgress;
    private TextView pubinfo_title_value;

    private TextView pubinfo_content_value;
    
    private TextView viewBaby;
    
    
    private String groupIds = "";
    private String studentIds = "";
    /**
     * Request code whose result fills groupIds and studentIds in onActivityResult.
     */
    private int request_select = 1000;
    
    
    private EventHandler handler = null;  
    /**
     * Recomputed as PIC_MAX_SIZE minus mPathShow.size() before each pick and after each picker or
     * preview result.
     */
    private int pictureSize; ///上传图片的最大个数
    
    /**
     * The same list instance is handed to photoAdapter, so every change here must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    public ArrayList<String> mPathShow;
    
    /********
     * 上传图片控件的点击监听器
     */
    PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(int position) {
            // The last adapter position is handled as the add action and opens the source sheet;
            // every other position opens a preview of mPathShow starting at that index.
            if(position==photoAdapter.getItemCount()-1){
                showBottomDialog();
            }else{
                // onActivityResult treats request code 666 as a preview result and replaces the
                // whole list with what it returns.
                PhotoPreview.builder()
                .setPhotos(mPathShow)
                .setCurrentItem(position)
                .start(NewHomeWorkActivity.this);               
            }


        }

        @Override
        public void onDeleteClickListener(int position) {
            // position must be a valid index into mPathShow, or remove throws
            // IndexOutOfBoundsException.
            mPathShow.remove(position);
            photoAdapter.notifyDataSetChanged();
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.new_homework);
        
        // The handler holds this activity only weakly; see EventHandler.
        handler = new EventHandler(this);
        
        mApplication = BbcApplication.context;
        initView();
        pictureSize = Constants.PIC_MAX_SIZE;
        
        
    }
    
    
    
    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart( "新建作业" );
        MobclickAgent.onResume(this);
        
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd( "新建作业" );
        MobclickAgent.onPause(this);
        
    }
    
    private void showBottomDialog() {

        new DialogIosSheet(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {


            @Override
            public void onClick(int which) {
                choosePhoto();
            }
        }).show();
    }
    
    /**
     * initWidgets must run first: initTitle attaches listeners to mBtnBack, mBtnPublish and
     * mProgress, and setRecyclerView needs mRecyclerView, so a different order would throw
     * NullPointerException.
     */
    public void initView(){

        initWidgets();
        initTitle();
        setRecyclerView();
        
        
    }
    
    private void initWidgets(){
        
        mBtnBack = (ImageView)findViewById(R.id.public_head_back);
        mBtnPublish = (TextView)findViewById(R.id.public_head_in);
        mScrollView = (ObservableScrollView)findViewById(R.id.record_scrollView);
        mRecyclerView = (RecyclerView)findViewById(R.id.addview_recycler_view);
        mProgress = findViewById(R.id.progress_record_create);
        pubinfo_title_value = (TextView)findViewById(R.id.point_title_value);
        pubinfo_content_value = (TextView)findViewById(R.id.point_content_value);
        
    }
    
    private void initTitle(){
        
        super.initLayout("新建作业", true, true, "发布");
        mBtnBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both fields are passed so the keyboard is hidden whichever one had focus before
                // the screen closes.
                Util.hideKeyBoard(mApplication,pubinfo_title_value);
                Util.hideKeyBoard(mApplication,pubinfo_content_value);
                finish();
            }
            
        });
        
        mBtnPublish.setOnClickListener(mPublishListener);
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
    }
    
    /*************
     * 初始化上传图片的空间
     */
    private void setRecyclerView() {
        
        // mPathShow is only created here, so it stays null until initView has run.
        mPathShow = new ArrayList<String>();  

        photoAdapter = new PhotoAdapter(this, mPathShow, mOnItemClickListener);
        // Three columns that fill vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(photoAdapter);

    }
    
    
    /**************
     * 选择图片
     */
    public void choosePhoto() {

        if (mPathShow != null)
        {
            // The picker may only add the remaining slots: for example, a limit of 9 with 4 photos
            // chosen gives 5, while a full list gives 0 and the else branch shows the limit toast.
            pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
        } else {
            pictureSize = Constants.PIC_MAX_SIZE;
        }

        if (pictureSize > 0) {
            // Request code 233 is the one onActivityResult reads as a picker result.
            PhotoPicker.builder()
            .setPhotoCount(pictureSize)
            .setShowCamera(true)
            .setShowGif(true)
            .setPreviewEnabled(true)
            .start(NewHomeWorkActivity.this, 233);
        }      
        else {
            T.showShort(mApplication,
                    getApplicationContext().getResources().getString(R.string.toast_max_pic));
        }
    }
    
    /**************
     * 点击发表按钮的监听器
     */
    private android.view.View.OnClickListener mPublishListener = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
            // A visible progress view is the in-flight flag, so repeat taps do nothing until
            // mReceiver hides it again.
            if(mProgress.getVisibility() == View.VISIBLE){
                return;
            }
            String title = pubinfo_title_value.getText().toString();
            if(TextUtils.isEmpty(title)){
                Toast.makeText(NewHomeWorkActivity.this, R.string.title_null, Toast.LENGTH_SHORT).show();
            }else{
                // With photos, the list goes to ScaleThread along with mHandler; with none, an
                // empty Message goes straight to mHandler, whose null obj then yields no file
                // parts.
                if(mPathShow.size()>0){
                    ScaleThread thread = new ScaleThread(getBaseContext(), mPathShow,mHandler);
                    thread.start();
                }else{
                    mHandler.sendMessage(new Message());
                }
                // 进度条
                mProgress.setVisibility(View.VISIBLE);
            }
        }
    };
    
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is read as the list of file paths to upload; the cast is unchecked, so any
            // other object type fails here.
            @SuppressWarnings("unchecked")
            ArrayList<String> path = (ArrayList<String>) msg.obj;
            List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();
            if (path != null) {
                for (int i = 0; i < path.size(); i++) {
                    String filePath = path.get(i);
                    File file = new File(filePath);
                    // Parts are named images[0], images[1] and so on, in list order.
                    PostFileBody postf = new PostFileBody("images[" + i + "]",
                            file);
                    mapFiles.add(postf);
                }
            }
            List<NameValuePair> mList = new ArrayList<NameValuePair>();
            String title = pubinfo_title_value.getText().toString();
            String content = pubinfo_content_value.getText().toString();
            // class_id and teacher_id come from the current class and user in UserDataManager; if
            // either is null these lines throw NullPointerException.
            mList.add(new BasicNameValuePair("class_id", String.valueOf(UserDataManager.getInstance().getClassiterm().class_id)));
            mList.add(new BasicNameValuePair("title", title));
            mList.add(new BasicNameValuePair("content", content));
            mList.add(new BasicNameValuePair("teacher_id", String.valueOf(UserDataManager.getInstance().getUser().account_id)));
            
            // Request id 0 comes back to mReceiver as requestId and is passed on to onResultOk.
            ConnectionHelper.obtainInstance().httpPost(Macro.publicPicHomework, 0, mList, mapFiles, mReceiver);          
        }
        
    };
    
    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver(){
        @Override
        public void onResult(int code, int requestId, Object attachment, String result){
            
            // Hiding the progress view first, on every outcome, lets the publish button work
            // again.
            if(mProgress!=null){
                mProgress.setVisibility(View.GONE);
            }

            // -1, 500 and 408 are handled as transport results before the body is read as JSON.
            if(code == -1)
            {
                T.showShort(getBaseContext(), R.string.net_error);
            }
            else if(code == 500){
                
                T.showShort(getBaseContext(), result);

                // On 500 the body is shown and also written to the cache dir as error followed by
                // a 14-digit yyyyMMddHHmmss timestamp and .txt.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                String time = formatter.format(System.currentTimeMillis());
                String name = "error"+time+".txt";
                name = FileUtil.getCacheDir(getBaseContext())+"/"+name;
                FileUtil.writeFileSdcard(name, result);
                
            }
            else if(code == 408){
                T.showShort(getBaseContext(), R.string.time_out); 
            }
            else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws JSONException when code is missing, which lands in the catch
                    // below; errors is optional and is shown as raw JSON whenever present, even
                    // when code reports success.
                    int resultCode = jsonObject.getInt("code");
                    JSONObject json = jsonObject.optJSONObject("errors");
                    if(json!=null){
                        T.showShort(getBaseContext(), json.toString());
                    }
                    
                    if (resultCode == Constants.JSON_CODE_SUCCESS){
                        onResultOk(jsonObject,requestId);
                    } else{
                        // getString also throws when message is missing, which lands in the same
                        // catch.
                        T.showShort(getBaseContext(), jsonObject.getString("message"));
                    } 
                    
                } catch (JSONException e) {
                    
                    // A malformed body is logged and reported with a toast. The progress view has
                    // already been hidden, so the screen stays open.
                    e.printStackTrace();
                    T.showShort(getBaseContext(), R.string.net_error);
                }
            }
        }

    

    
        @Override
        public void onRequestCanceled(int requestId, Object attachment){
            
        }
    };
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        
        
        super.onConfigurationChanged(newConfig);
        
    }
    
    /**
     * Holds the activity through a WeakReference so a queued message cannot keep a finished
     * activity in memory; a message that arrives after it is collected is dropped.
     */
    private static class EventHandler extends Handler{
        private final WeakReference<NewHomeWorkActivity> mActivity;
        
        public EventHandler(NewHomeWorkActivity activity){
            mActivity = new WeakReference<NewHomeWorkActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            JSONObject root = null;
            NewHomeWorkActivity activity = mActivity.get();  
            if (activity != null) {
                // Handle message
                switch(msg.what){
                // 259 shows the network error toast; 272 carries a JSONObject in obj and is routed
                // by arg1.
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the list and ids
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 233) { // 选择图片返回
                ArrayList<String> list = null;
                if (data != null) {
                    list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (list != null) {
                    for (String url : list) {
                        // A path already in the list is skipped, and each skipped path shows its
                        // own toast.
                        if (!mPathShow.contains(url)) {// 检查是否有重复的图片，有就不添加
                            mPathShow.add(url);
                        }else{
                            com.norvonix.primary.common.util.T.showShort(mApplication, "重复的图片将不会添加");
                        }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            }else if(requestCode == 666){ // 点击放大调用返回
                ArrayList<String> list = null;
               if (data != null) {
                    list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                if (list != null) {
                    // The preview's list replaces the old one entirely, so photos removed in the
                    // preview are dropped here; a null list leaves mPathShow as it was.
                    mPathShow.clear();
                    mPathShow.addAll(list);
                }
                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            }
            else if(requestCode == request_select){
                // Without extras the previous ids are kept; with extras, a missing value resets
                // that id to the empty string.
                if(data!=null&&data.getExtras()!=null)
                {
                    if(data.getExtras().getString("group_id")!=null){
                        groupIds= data.getExtras().getString("group_id");
                    }else{
                        groupIds= "";
                    }
                    if(data.getExtras().getString("student_id")!=null){
                        studentIds= data.getExtras().getString("student_id");
                    }else{
                        studentIds= "";
                    }   
                }
                // When both ids are empty, the label shows the whole class; otherwise it shows the
                // selected-students text.
                if(TextUtils.isEmpty(groupIds)&&TextUtils.isEmpty(studentIds)){
                    viewBaby.setText(R.string.all_class);
                }else{
                    viewBaby.setText(R.string.some_baby);
                }
            }
        }
    }
    
    /**
     * Orders files by lastModified, newest first.
     */
    public class FileComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
    
    
    /**
     * code defaults to 1 when absent, so only an explicit 0 counts as success; a null json does
     * nothing.
     */
    public void parsePublishsonObject(JSONObject json){
        
        if(json != null){
            int result = json.optInt("code", 1);   
            if(result == 0){
                Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK,intent);
                finish();
            }
            else{
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
            
        }

    }
    
    /**
     * Matches names ending in .jpg in any letter case; .jpeg and other extensions are rejected.
     */
    public FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.getName().toLowerCase().endsWith(".jpg");
        }
    };
    /**
     * Deletes the file returned by FileUtil.getFileFile, then shows success, returns RESULT_OK
     * with an empty intent and closes the screen.
     */
    @Override
    public void onResultOk(JSONObject object,int requstCode){
        super.onResultOk(object, requstCode);
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));
        Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }
}
