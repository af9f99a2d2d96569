/*
 * Screen for composing and publishing a notice, with recipients chosen on a separate selection
 * screen and up to Constants.PIC_MAX_SIZE attached photos shown in a grid. Publishing has two
 * stages that meet in mHandler: ScaleThread compresses the chosen photos and posts their paths
 * back, each path is uploaded on its own, and the returned picture ids gather in mPicIds. Once
 * every photo has an id, or straight away when there are none, publishAnnounce posts the form
 * fields and ids to the server. mReceiver handles that reply, and on success the activity returns
 * RESULT_OK and closes. mProgress doubles as a busy flag that blocks a second publish while one is
 * running.
 */
package com.norvonix.primary.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import com.norvonix.primary.common.http.UploadRequest;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.config.AppRightUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.DialogIosSheet;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewAnnounceActivity extends BasicAppCompatActivity {
    private Context mApplication;
    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private ObservableScrollView mScrollView;
    private RecyclerView mRecyclerView;
    /**
     * Local paths of the attached photos; the same list object is handed to PhotoAdapter, so
     * changing it and calling notifyDataSetChanged is what redraws the grid.
     */
    public ArrayList<String> mPathShow;
    private PhotoAdapter photoAdapter;
    public View mProgress;

    /**
     * Server ids of the photos uploaded so far, in the order the uploads answer; it is cleared
     * before each publish and after any upload failure.
     */
    public ArrayList<String> mPicIds = new ArrayList<String>();
    private TextView pubinfo_title_value;
    private TextView pubinfo_content_value;
    private int publish_type;
    private CheckBox sendSMSBox;
    /**
     * Recipient ids from the selection screen; they are sent comma-joined as relation_ids, and
     * publishing is refused while this is null or empty.
     */
    private  ArrayList<Long> idList;
    /**
     * Server type code chosen in onActivityResult from the recipient kind returned by the
     * selection screen.
     */
    private  String announcetype;
    private  ArrayList<String> nameList;
    /**
     * School right read in setSMSBox; only the value "1" turns on the 200-character limit in the
     * publish check.
     */
    private  String isSendSms = "";
    private TextView mPublishInfoName;
    /**
     * initData must run before initView, and pictureSize starts at the full limit because no photo
     * is attached yet.
     */
    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_announce);
        mApplication = BbcApplication.context;
        initData();
        initView();
        pictureSize = Constants.PIC_MAX_SIZE;
    }

    /**
     * Stores the "type" extra, which defaults to 0 when absent.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            publish_type = intent.getIntExtra("type", 0);
        }

    }

    /**
     * The page name given to onPageStart here must match the one given to onPageEnd in onPause so
     * the analytics can pair the two calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("发布通知");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发布通知");
        MobclickAgent.onPause(this);
    }

    public void initView() {
        initWidgets();
        initTitle();
        setSMSBox();
        setRecyclerView();
    }

    /**
     * Keeps the send_sms right for the publish check and hides the SMS checkbox.
     */
    private void setSMSBox() {
        isSendSms = (String) AppRightUtil
                .getSchoolRight().get("send_sms");
        sendSMSBox.setVisibility(View.GONE);

    }


    private String groupIds = "",studentIds = "";
    private int request_select = 1000;
    /**
     * Bottom sheet whose single item opens the photo picker.
     */
    private void showBottomDialog() {
        DialogIosSheet dialog = new DialogIosSheet(this);
        dialog.builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue,
                        new DialogIosSheet.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                choosePhoto();
                            }
                        }).show();
    }

    private void initWidgets() {
        sendSMSBox = (CheckBox) findViewById(R.id.smsCheckBox);
        mPublishInfoName = (TextView) findViewById(R.id.pubinfo_name_value);
        mPublishInfoName.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Opens the recipient selection screen; its result comes back to onActivityResult
                // under request code 123.
                Intent intent = new Intent(NewAnnounceActivity.this, NewAnnounceSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent, 123);
            }
        });
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
        mProgress = findViewById(R.id.progress_record_create);

        pubinfo_title_value = (TextView) findViewById(R.id.pubinfo_title_value);
        pubinfo_content_value = (TextView) findViewById(R.id.pubinfo_content_value);

    }

    private void initTitle() {
        // Sets up the shared header before the back and publish listeners are attached to its
        // views.
        super.initLayout("新建通知", true, true, "发布");

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Hides the keyboard for both text fields before the screen closes.
                Util.hideKeyBoard(mApplication, pubinfo_title_value);
                Util.hideKeyBoard(mApplication, pubinfo_content_value);
                finish();
            }
        });
        mBtnPublish.setOnClickListener(mPublishListener);
        mProgress.setBackgroundColor(getResources().getColor(
                R.color.color_progress));
    }

    /**
     * Three-column grid sharing mPathShow with the adapter.
     */
    private void setRecyclerView() {
        mPathShow = new ArrayList<String>();
        photoAdapter = new PhotoAdapter(this, mPathShow, mOnItemClickListener);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(photoAdapter);
    }

    private PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {

        @Override
        public void onItemClickListener(int position) {
            // The last cell in the grid opens the picker sheet, and any other cell opens a preview
            // of all photos starting at the tapped one.
            if (position == photoAdapter.getItemCount() - 1) {
                showBottomDialog();
            } else {
                PhotoPreview.builder().setPhotos(mPathShow)
                        .setCurrentItem(position).start(NewAnnounceActivity.this);
            }

        }

        @Override
        public void onDeleteClickListener(int position) {
            // Removes the path by grid position and redraws the grid; pictureSize is worked out
            // again the next time choosePhoto runs.
            mPathShow.remove(position);
            photoAdapter.notifyDataSetChanged();

        }
    };

    /**
     * Number of photos the picker may still return, which is the limit minus the photos already
     * attached.
     */
    private int pictureSize;

    public void choosePhoto() {
        if (mPathShow != null) {
            // With a limit of 9 and 7 photos attached, the picker is allowed 2 more; at 9 attached
            // the value is 0 and only the toast is shown.
            pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
        } else {
            pictureSize = Constants.PIC_MAX_SIZE;
        }
        if (pictureSize > 0) {
            PhotoPicker.builder()
                    .setPhotoCount(pictureSize).setShowCamera(true).setShowGif(true)
                    .setPreviewEnabled(true).start(NewAnnounceActivity.this, PhotoPicker.REQUEST_CODE);
        } else {
            T.showShort(
                    mApplication,
                    getApplicationContext().getResources().getString(
                            R.string.toast_max_pic));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    for (String temp : photos) {
                        // Paths already in the grid are skipped and a toast is shown for each one,
                        // so the same photo never appears twice.
                        if (!mPathShow.contains(temp)) {
                            mPathShow.add(temp);
                        } else {
                            T.showShort(mApplication, "重复的图片将不会添加");
                        }
                    }
                }

                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {
                // 预览图片了的刷新改变
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    // The preview returns the full remaining list, so it replaces the grid
                    // contents rather than adding to them.
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            }
            // Recipient result: maps the kind to a type code (class 2, group 6, student 4, teacher
            // 5) and keeps the ids and names.
            if (requestCode == 123 && resultCode == RESULT_OK) {// 通知发布对象
                AnnounceBaseFragment.Type type = (AnnounceBaseFragment.Type)data.getSerializableExtra("type");
                idList = (ArrayList<Long>)data.getSerializableExtra("id");
                nameList = (ArrayList<String>)data.getSerializableExtra("name");
                switch (type){

                    case TYPE_CLASS:
                        announcetype = "2";
                        break;
                    case TYPE_GROUP:
                        announcetype = "6";
                        break;
                    case TYPE_STUDENT:
                        announcetype = "4";
                        break;
                    case TYPE_TEACHER:
                        announcetype = "5";
                        break;
                }// 发布对象
                if(nameList != null){
                    StringBuffer buffer = new StringBuffer();
                    // Joins the names with commas for display, for example ["A","B"] becomes
                    // "A,B".
                    for (int i = 0;i < nameList.size();i++){

                        if(i != 0){
                            buffer.append(",");
                        }
                        buffer.append(nameList.get(i));
                    }
                    String name  = buffer.toString();
                    mPublishInfoName.setText(name);
                }

            }
        }
    }

    /**
     * Runs on the main thread and receives both the compressed paths from ScaleThread and the
     * results of each upload request.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A message carrying an ArrayList holds the compressed paths and starts their uploads.
            if (msg.obj != null && msg.obj instanceof ArrayList) { // 压缩后的图片路径
                uploadImage((ArrayList<String>) msg.obj);
            } else {
                switch (msg.what) {

                    // One upload has finished; only an arg1 of 200 is parsed, and any other value
                    // is ignored here.
                    case 275:// 图片上传返回结果
                        JSONObject json = (JSONObject) msg.obj;
                        if (msg.arg1 == 200) {
                            parseImageUpload(json);
                        }
                        break;
                    // Upload failure: drops the ids collected so far and hides the progress view
                    // so the user can publish again.
                    case 259: case 276:
                        Toast.makeText(mApplication, "图片上传失败",
                                Toast.LENGTH_SHORT).show();
                        mPicIds.clear();
                        mProgress.setVisibility(View.GONE);
                        break;
                    default:

                        // Any other message, such as the empty one sent when there are no photos,
                        // publishes at once.
                        publishAnnounce();
                        break;
                }
            }
        };
    };

    /**
     * Deletes the cached file location, reports success, and returns RESULT_OK to the caller
     * before closing.
     */
    @Override
    public void onResultOk(JSONObject jonbj, int requestId) {
        super.onResultOk(jonbj, requestId);
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));

        Toast.makeText(this, R.string.bbshow_all_success, Toast.LENGTH_SHORT)
                .show();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts one UploadRequest for each compressed path, and each request reports back to mHandler
     * on its own.
     */
    private void uploadImage(ArrayList<String> imagePath) {
        if (imagePath != null && !imagePath.isEmpty()) {
            for (int i = 0; i < imagePath.size(); i++) {
                final UploadRequest request = new UploadRequest(mHandler,
                        Macro.uploadUrl, 200,
                        imagePath.get(i), "");
                request.uploadRequest();

            }
        }
    }



    /**
     * Adds the picture_id from the response's "target" object; optLong gives 0 when the key is
     * missing.
     */
    private void parseImageUpload(JSONObject jsonObject) {// 上传成功的照片
        if (jsonObject != null) {
            JSONObject jo = jsonObject.optJSONObject("target");
            if (jo != null) {
                long fileId = jo.optLong("picture_id");
                mPicIds.add(String.valueOf(fileId));
                // 所有图片上传完毕后再发布通知
                if (checkImageUploadIsFinish()) {
                    publishAnnounce();
                }
                return;
            }
        }
        // A null response or one without "target" counts as a failed upload.
        Toast.makeText(mApplication, "图片上传失败", Toast.LENGTH_SHORT).show();
        mPicIds.clear();
        mProgress.setVisibility(View.GONE);
    };
    /**
     * 图片是否上传完毕
     */
    private boolean checkImageUploadIsFinish() {
        // True only when every attached photo has an id; for example, with 3 photos the third id
        // to arrive triggers the publish, and with 0 photos this is never true.
        return mPicIds.size() == mPathShow.size() && mPicIds.size() != 0;
    }

    /**
     * Builds the form fields and posts them; called with idList already checked to be non-empty by
     * the publish listener.
     */
    private void publishAnnounce() {
        List<NameValuePair> mList = new ArrayList<NameValuePair>();
        List<PostFileBody> mapFiles = new ArrayList<PostFileBody>();

        StringBuffer picture_ids = new StringBuffer();
        // Joins the ids with commas, for example "11","12" becomes "11,12", and adds picture_ids
        // only at the last index, so the field is left out when there are no ids.
        for (int i = 0; i < mPicIds.size(); i++) {
            String s = mPicIds.get(i);
            picture_ids.append(s);
            if (i < mPicIds.size() - 1) {
                picture_ids.append(",");
            } else {
                mList.add(new BasicNameValuePair("picture_ids", picture_ids.toString()));
            }
        }

        StringBuffer relationBuffer = new StringBuffer();

        // Recipient ids are joined the same way, for example [3,8] becomes "3,8".
        for (int i = 0;i < idList.size(); i++){

            if(i != 0){
                relationBuffer.append(",");
            }
            relationBuffer.append(idList.get(i));
        }

        String relation_ids = relationBuffer.toString();


        mList.add(new BasicNameValuePair("relation_ids", relation_ids));

        // Every listed type code from 1 to 6 takes the school id, and any other code leaves 0.
        Long referenceid = 0L;
        if(announcetype.equals("1")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;
        }else if(announcetype.equals("2")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;

        }else if(announcetype.equals("3")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;

        }else if(announcetype.equals("4")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;

        }else if(announcetype.equals("5")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;

        }else if(announcetype.equals("6")){
            referenceid = UserDataManager.getInstance().getSchool().school_id;

        }


        String title = pubinfo_title_value.getText().toString();
        String content = pubinfo_content_value.getText().toString();


        mList.add(new BasicNameValuePair("school_id", String.valueOf(UserDataManager
                .getInstance().getSchool().school_id)));
        mList.add(new BasicNameValuePair("title", title));
        mList.add(new BasicNameValuePair("content", content));
        mList.add(new BasicNameValuePair("type", announcetype));
        // This local value shadows the field of the same name and is set only from the checkbox.
        String isSendSms = "false";
        if(sendSMSBox.isChecked()){
            isSendSms = "true";
        }
        mList.add(new BasicNameValuePair("send_sms", isSendSms));
        mList.add(new BasicNameValuePair("account_id", String.valueOf(UserDataManager
                .getInstance().getUser().account_id)));
        mList.add(new BasicNameValuePair("reference_id", String.valueOf(referenceid)));
        ConnectionHelper.obtainInstance().httpPost(Macro.publishannounceURL, 0, mList,
                mapFiles, mReceiver);
    }

    public void onResultError(int requestId) {
    }

    private View.OnClickListener mPublishListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A visible progress view means a publish is already running, so the tap is ignored.
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            String title = pubinfo_title_value.getText().toString();
            String content = pubinfo_content_value.getText().toString();
            // Checks run in order (recipients, then title, then SMS length), and only the first
            // failing one shows a toast.
            if(idList == null || idList.isEmpty()){
                Toast.makeText(NewAnnounceActivity.this, "请选择通知对象", Toast.LENGTH_SHORT).show();
            }else if (TextUtils.isEmpty(title)) {
                Toast.makeText(NewAnnounceActivity.this, R.string.title_null, Toast.LENGTH_SHORT)
                        .show();
            }else if (sendSMSBox.isChecked() && "1".equals(isSendSms) && content.length() > 200){
                Toast.makeText(NewAnnounceActivity.this, "发送短信，通知内容不能超过200个字符", Toast.LENGTH_SHORT)
                        .show();
            }

            else {

                // With photos, ScaleThread compresses them and posts the paths back to mHandler,
                // which uploads them and publishes once every id is back. Without photos, an empty
                // message publishes straight away. Either way the progress view stays up until the
                // server replies or a picture upload fails.
                mPicIds.clear();
                if (mPathShow.size() > 0) {
                    // 压缩
                    ScaleThread scaleThread = new ScaleThread(getBaseContext(),
                            mPathShow, mHandler);
                    scaleThread.start();
                } else {
                    mHandler.sendMessage(new android.os.Message());
                }

                mProgress.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Handles the publish reply and hides the progress view before looking at the result, so each
     * outcome lets the user try again.
     */
    public ConnectionHelper.RequestReceiver mReceiver = new ConnectionHelper.RequestReceiver() {
        @Override
        public void onRequestCanceled(int requestId, Object tag) {

        }

        @Override
        public void onResult(int requestCode, int requestId, Object tag, String string) {
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // Codes -1, 500 and 408 are handled before any JSON parsing, and the body is read as
            // JSON only for other codes.
            if (requestCode == -1) {
                T.showShort(getBaseContext(), R.string.net_error);
                onResultError(requestId);
            } else if (requestCode == 500) {
                T.showShort(getBaseContext(), string);
                // A 500 body is shown and also written to the cache directory under a name like
                // error20240101120000.txt built from the current time.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                String dateString = formatter.format(System
                        .currentTimeMillis());
                String path = FileUtil.getCacheDir(getBaseContext())
                        + "/error" + dateString + ".txt";
                FileUtil.writeFileSdcard(path, string);
                onResultError(requestId);
            } else if (requestCode == 408) {
                T.showShort(getBaseContext(), R.string.time_out);
                onResultError(requestId);
            } else {
                try {
                    JSONObject jsonobj = new JSONObject(string);
                    int status = jsonobj.getInt("code");

                    // Any "errors" object is shown as raw JSON before the code is checked.
                    JSONObject j = jsonobj.optJSONObject("errors");
                    if (j != null)
                        T.showShort(getBaseContext(), j.toString());

                    // Success finishes the screen; code 2 shows the server's "text" in a dialog
                    // and leaves the form open; other codes show "message".
                    if(status ==  Constants.JSON_CODE_SUCCESS){
                        onResultOk(jsonobj, requestId);
                    }else if(status == 2) {
                        String text = jsonobj.optString("text");
                        new AlertDialog.Builder(NewAnnounceActivity.this)
                                .setTitle("提示")
                                .setMessage(text)
                                .setPositiveButton("确定", null)
                                .show();
                    }else {
                        T.showShort(getBaseContext(), jsonobj.getString("message"));
                        onResultError(requestId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onResultError(requestId);
                }
            }
        }
    };
}
