/*
 * A screen for adding or editing one relative's account that is tied to the current user and
 * student. onCreate reads the intent extras, and initView fills the fields and decides which of
 * them can be edited. Tapping the head image starts a chain: photo picker, then ClipImageActivity,
 * then ScaleThread compression, then UploadRequest. The upload reply sets headfileId and shows the
 * picture as a circle. The publish button checks the fields, posts a JSON "parents" payload to the
 * add or modify URL, and shows a spinner; EventHandler takes each reply back to the matching
 * method on the main thread.
 */
package com.norvonix.primary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.HttpRequest;
import com.norvonix.primary.common.http.UploadRequest;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.GuardianBean;
import com.norvonix.primary.model.StudentItem;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请亲友
 */
public class NewAccountActivity extends BasicAppCompatActivity {
    /**
     * Request code sent with the storage permission request that initPermission makes.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    public View mProgress;
    private ImageView mBtnBack;
    private Button mBtnPublish;
    private TextView nameview;
    private TextView relationview;
    private TextView phoneview;
    private ImageView headview;

    /**
     * Picks parent_inout in both payload builders: 1 when true, 0 when false.
     */
    private boolean enabled = false;
    private boolean self = false;

    private RelativeLayout layoutProgress = null;
    /**
     * Read from the "isnew" extra, default true. When false, relation and phone are locked and the
     * allow_class_space right decides whether name and head can be changed.
     */
    private boolean isNew = true;
    /**
     * The account being edited, from the "item" extra. Null means add mode, which picks the title
     * and whether publishNotice posts to addParents or to modifyParents.
     */
    private GuardianBean guardian;
    /**
     * Picture id from the last successful upload. It starts at 0 and stays 0 if no upload
     * succeeds, and it is sent as picture_id in either case.
     */
    private long headfileId;

    /**
     * Target for replies from both HttpRequest and UploadRequest; it is created before initView so
     * that any request already has somewhere to report.
     */
    private EventHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        // 创建消息接收
        handler = new EventHandler(this);

        // Missing extras fall back to add mode (isnew true), self false and no guardian.
        isNew = getIntent().getBooleanExtra("isnew", true);
        self = getIntent().getBooleanExtra("self", false);
        guardian = (GuardianBean) getIntent().getSerializableExtra("item");

        layoutProgress = (RelativeLayout)findViewById(R.id.layout_progress);
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("邀请亲友");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("邀请亲友");
        MobclickAgent.onPause(this);
    }

    public void initView() {
        if (guardian != null) {
            super.initLayout("修改亲友账号", true, false, "完成");
        } else {
            super.initLayout("增加亲友账号", true, false, "完成");
        }
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (Button) findViewById(R.id.add_account_btn);
        nameview = (TextView) findViewById(R.id.text_edit_name);
        relationview = (TextView) findViewById(R.id.text_edit_relation);
        phoneview = (TextView) findViewById(R.id.text_edit_phone);
        headview = (ImageView) findViewById(R.id.add_image_head);

        if (isNew) {
            relationview.setEnabled(true);
            phoneview.setEnabled(true);
        }
        else {
            relationview.setEnabled(false);
            phoneview.setEnabled(false);
            // In edit mode the user's app right decides whether name and picture stay editable;
            // relation and phone are always locked here.
            if (!UserDataManager.getInstance().getAppRight().allow_class_space) {
                headview.setEnabled(false);
                nameview.setEnabled(false);
            }
            else {
                headview.setEnabled(true);
                nameview.setEnabled(true);
            }
        }

        if (guardian != null) {
            nameview.setText(guardian.account_name);
            relationview.setText(guardian.relation);
            phoneview.setText(guardian.account_no);

            // A null or empty URL skips loading, so the layout's own head image stays.
            if (guardian.picture_url != null && !guardian.picture_url.equals("")) {
                showImage(guardian.picture_url);
            }
        }

        headview.setOnClickListener(mOnCLickListener);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishNotice();
            }
        });

    }

    private View.OnClickListener mOnCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            choosePhoto();
        }
    };


    /**
     * requestPermissions does not wait for the user's answer, so the picker starts straight after
     * the permission request is sent.
     */
    public void choosePhoto() {
        initPermission();
        // 启动图片选择器
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * 初始化权限
     */
    private void initPermission() {
        // Runtime permission checks exist only from API 23 onward; older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            // Asks only for what is missing. For example, with read granted and write not, the
            // array holds one entry.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the first selected path is used, which matches setPhotoCount(1) in choosePhoto.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) {
            ArrayList<String> photos =
                    data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);

            Intent intent = new Intent(this, ClipImageActivity.class);
            intent.putExtra("path", photos.get(0));
            startActivityForResult(intent, Constants.REQUEST_CLIP);
        }
        // 图片裁剪
        if (requestCode == Constants.REQUEST_CLIP) {
            if (data != null) {
                Bundle extras = data.getExtras();
                String path = extras.getString("path");
                // 防御性代码
                if (path != null) {
                    // 去掉 "file://" 前缀
                    if (path.startsWith("file://")) {
                        path = path.substring(7, path.length());
                    }
                    compressedPicture(path);
                }
            }
        }
    }

    // 压缩图片 并通过handler将结果返回
    private void compressedPicture(String picfile) {
        ArrayList<String> bmplist = new ArrayList<>();
        bmplist.add(picfile);

        // The no-argument Handler is bound to the calling thread, which here is the main thread,
        // so the toast and uploadImage run on the UI thread. msg.obj must be a list of output
        // paths, and an empty list means compression failed.
        ScaleThread scaleThread = new ScaleThread(getBaseContext(), bmplist, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<String> arrayList = (ArrayList<String>)msg.obj;
                // 防御性代码
                if(arrayList.size() == 0){
                    T.showShort(NewAccountActivity.this,"图片处理失败");
                }else{
                    String datas=arrayList.get(0);
                    uploadImage(datas);
                }
            }
        });
        scaleThread.start();
    }

    private void showImage (String imagepath) {

        // Loads from a local path or URL and cuts the bitmap to a circle; default_head is shown
        // while loading and on error.
        Glide.with(this)
                .load(imagepath)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_head)//设置占位图
                .error(R.drawable.default_head) //设置错误图片
                .into(new BitmapImageViewTarget(headview){
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        headview.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    private void uploadImage(String datas) {
        // The reply goes to handler, and EventHandler routes what 275 to uploadCallback.
        UploadRequest uploadRequest = new UploadRequest(handler, Macro.uploadUrl, 0, datas,"");
        uploadRequest.uploadRequest();
    }

    /**
     * A null result, or one with no "target" object, shows a failure toast and keeps the old
     * headfileId. optLong yields 0 when picture_id is absent.
     */
    private void uploadCallback(JSONObject result) {
        JSONObject jsobj = result == null ? null : result.optJSONObject("target");
    	if (jsobj != null) {
            headfileId = jsobj.optLong("picture_id");
            String headurl = jsobj.optString("picture_url");
            showImage(headurl);

    	}
    	else
            Toast.makeText(this, "上传头像失败", Toast.LENGTH_SHORT).show();
    }

    // 提交新增或修改的亲友账号
    public void publishNotice() {
    	// Sent as the first account id alongside the current student's id in both branches below.
    	Long accountid = UserDataManager.getInstance().getUser().account_id;
        StudentItem student = UserDataManager.getInstance().getStudentiterm();
        String name = nameview.getText().toString();
        String relation = relationview.getText().toString();
        String phone = phoneview.getText().toString();

        // Checks run in order and only the first failure is reported. A 10-digit phone, for
        // example, fails the length test of exactly 11 characters.
        if (name.equals("")) {
            Toast.makeText(this, "姓名不能够为空", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (relation.equals("")) {
            Toast.makeText(this, "关系未填写", Toast.LENGTH_SHORT).show();
        }
        else if (phone.equals("") || phone.length()!= 11) {
            Toast.makeText(this, "电话号码错误", Toast.LENGTH_SHORT).show();
        }
        else {
            if (guardian == null) {
                String addparents = buildAddParents(name, relation, phone);
                // Both branches send the same three keys; the count 3 given to buildPostParams
                // must match the length of params and values.
                String[] params = {"first_account_id", "student_id", "parents"};
                Object[] values = {accountid, student.student_id, addparents};

                String reqEntry = Util.buildPostParams(3, params, values);

                // Tag 1010 makes EventHandler forward the reply to parsePublishsonObject.
                HttpRequest publishRequest =
                        new HttpRequest(handler, Macro.addParents, 1010);
                publishRequest.postRequest(reqEntry);
            }
            else {
                String modifyparents = buildModifyParents(name, relation, phone);
                String[] params = {"first_account_id", "student_id", "parents"};
                Object[] values = {accountid, student.student_id, modifyparents};
                String reqEntry = Util.buildPostParams(3, params, values);

                HttpRequest publishRequest =
                        new HttpRequest(handler, Macro.modifyParents, 1010);
                publishRequest.postRequest(reqEntry);
            }
            // The spinner is shown after the request is queued. It is hidden when a reply or a
            // network error comes back.
            showObtaining();
        }
    }

    /**
     * Builds a string of the form {"parents": [{...}]} holding a single entry with is_first false.
     * If a JSONException is thrown, an empty string is returned and sent as is.
     */
    private String buildAddParents(String name, String relation, String phone) {
        String params = "";
        JSONArray jsonarray = new JSONArray();
        JSONObject object = new JSONObject();
    	try {
    		object.put("account_name", name);
    		object.put("account_no", phone);
    		if (enabled)
                object.put("parent_inout", 1);
    		else
                object.put("parent_inout", 0);

    		object.put("is_first", false);
            object.put("relation", relation);
            object.put("picture_id", headfileId);

            jsonarray.put(object);

            params = "{\"parents\": " + jsonarray.toString() + "}";

    	}catch(JSONException e) {
    	
    	}
    	return params;
    }

    /**
     * The same as buildAddParents plus the account_id of the guardian being edited; it is called
     * only when guardian is non-null.
     */
    private String buildModifyParents(String name, String relation, String phone) {
        String params = "";
        JSONArray jsonarray = new JSONArray();
        JSONObject object = new JSONObject();
    	try {
    		object.put("account_name", name);
    		object.put("account_id", guardian.account_id);
    		object.put("account_no", phone);
    		if (enabled)
                object.put("parent_inout", 1);
    		else
                object.put("parent_inout", 0);

    		object.put("is_first", false);
            object.put("relation", relation);
            object.put("picture_id", headfileId);

            jsonarray.put(object);

            params = "{\"parents\": " + jsonarray.toString() + "}";

    	}catch(JSONException e) {
    		
    	}
    	return params;
    }

    /**
     * Hides the spinner before anything else, so it also disappears for a null result, which shows
     * no toast. A missing "code" defaults to 1 and counts as failure; code 0 returns RESULT_OK to
     * the caller and closes the screen.
     */
    public void parsePublishsonObject(JSONObject result) {
        dismissObtaining();
        if (result != null) {
            int code = result.optInt("code", 1);

            if (code == 0) {
                Toast.makeText(this, R.string.add_account_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                setResult(RESULT_OK , intent);
                finish();

            } else {
                Toast.makeText(this, R.string.add_account_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The spinner covers the form while a publish request is pending.
     */
    private void showObtaining() {
        layoutProgress.setVisibility(View.VISIBLE);
    }

    private void dismissObtaining() {
        layoutProgress.setVisibility(View.GONE);
    }


    /**
     * 消息处理器
     *
     */
    private static class EventHandler extends Handler {

        /**
         * Held weakly so that a pending message does not keep a finished activity in memory;
         * messages that arrive after the activity is collected are dropped.
         */
        private final WeakReference<NewAccountActivity> mActivity;

        public EventHandler(NewAccountActivity activity) {
            mActivity = new WeakReference<NewAccountActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewAccountActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Hides the spinner and shows the network error toast.
                    case 259:
                        activity.dismissObtaining();
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                        break;
                    case 272:
                        JSONObject result = (JSONObject)msg.obj;
                        // A message with what 272 is handled only when arg1 carries the publish
                        // tag 1010; any other tag is ignored.
                        if (msg.arg1 == 1010) {
                            activity.parsePublishsonObject(result);
                        }
                        break;

                    // Passes the upload reply, which may be null, to uploadCallback.
                    case 275:
                        JSONObject json = (JSONObject)msg.obj;
                        activity.uploadCallback(json);
                        break;
                }
            }
        }
    }


}
