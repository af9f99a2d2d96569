/*
 * Lets a user write a description, choose one student and attach photos, then publishes them
 * together as one student-works entry. Photos come back from PhotoPicker through onActivityResult
 * into mPathShow, which PhotoAdapter shows, and PhotoPreview can replace that list after
 * deletions. Publishing runs in stages: the publish listener checks the input, submitImage gives
 * the paths and ImagePressdHandler to ScaleThread, that handler starts one UploadRequest per path
 * it receives, and EventHandler counts the upload replies down through imgUploadCounter while
 * collecting picture ids. Once the count reaches zero with at least one id, uploadBabyWorks posts
 * the ids, and a successful reply finishes the activity with a result.
 */
package com.norvonix.primary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.melnykov.fab.ObservableScrollView;
import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.PhotoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.http.UploadRequest;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.norvonix.primary.model.User;
import com.norvonix.primary.view.DialogIosSheet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBabyWorksActivity extends BasicAppCompatActivity {
    /**
     * Holds the application context from BbcApplication, not this activity; it is used for toasts
     * and for hiding the keyboard.
     */
    private Context mApplication;
    private ImageView mBtnBack;
    private TextView mBtnPublish;
    private EditText mEditText;
    private  RecyclerView mRecyclerView;
    private PhotoAdapter photoAdapter;
    private ObservableScrollView mScrollView;
    /**
     * Local paths or URIs of the photos chosen so far. The same list object is shared with
     * PhotoAdapter, so every change here must be followed by notifyDataSetChanged.
     */
    public ArrayList<String> mPathShow;
    /**
     * Doubles as a busy flag: while it is visible, the publish button does nothing.
     */
    public View mProgress;
    private ImageButton add_student;
    /**
     * Number of photos that may still be picked, recomputed as PIC_MAX_SIZE minus the current
     * photo count.
     */
    private int pictureSize;
    /**
     * Uploads still waiting for a success reply in the current batch; set to the batch size in
     * ImagePressdHandler and decremented in EventHandler.
     */
    private int imgUploadCounter = -1;
    /**
     * Server picture ids gathered from successful uploads; cleared when each batch starts and
     * after a failure.
     */
    private  List<Long> imgIds = new ArrayList<Long>();
    /**
     * Set by the first failure message of a batch so later failures in that batch stay silent;
     * reset when a new batch starts.
     */
    private  boolean isFailed = false;
    private EventHandler handler = null;
    private StudentListData studentlist;

    private TextView point_selects_student;
    /**
     * Stays 0 until a student is picked in the dialog, and the publish listener treats 0 as no
     * selection.
     */
    private long selectdStudentid;
    private ImagePressdHandler mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_babyworks);
        mHandler = new ImagePressdHandler(this);
        handler = new EventHandler(this);
        mApplication = BbcApplication.context;

        initView();
        pictureSize =Constants.PIC_MAX_SIZE;
        // Only role 1 loads the class roster, and only when the cached list is empty.
        if ((Macro.getCurrentAppRole() == 1)) {
            getStudentInfoByClass();
        }
    }

    private void initView() {
        initWidgets();
        initTitle();
        setCheckList();
        setRecyclerView();
    }

    private void initWidgets() {
        mScrollView = (ObservableScrollView) findViewById(R.id.record_scrollView);
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnPublish = (TextView) findViewById(R.id.public_head_in);
        mEditText = (EditText) findViewById(R.id.edittext_record);
        mRecyclerView = (RecyclerView) findViewById(R.id.addview_recycler_view);
        mProgress = findViewById(R.id.progress_record_create);
        add_student = (ImageButton) findViewById(R.id.add_student);
        point_selects_student =  (TextView) findViewById(R.id.point_selects_student);
    }

    private void initTitle() {
        super.initLayout("学生作品", true, true,"发布");
        mBtnBack.setOnClickListener(mBackListener);
        mBtnPublish.setOnClickListener(mPublishListener);
        mProgress.setBackgroundColor(getResources().getColor(R.color.color_progress));
    }
    private void setCheckList() {
        add_student.setOnClickListener(new CheckBoxClickListener());
        // Takes the shared cached list from UserDataManager, which may still be empty until
        // getStudentInfoByClass fills it.
        studentlist = UserDataManager.getInstance().getStudentListData();
    }
    /**
     * Builds the student picker from whatever studentlist holds at click time, so an empty list
     * gives a dialog with no entries.
     */
    class CheckBoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            final String choiceItems[];

            // ids and values are filled in parallel, so dialog index j maps back to
            // studentlist.getItem(j).
            int listSize = studentlist.getCount();
            final String[] ids = new String[listSize];
            String[] values = new String[listSize];
            for (int j = 0; j < listSize; j++) {
                StudentItem item = studentlist.getItem(j);
                ids[j] = String.valueOf(item.student_id);
                values[j] = item.student_name;
            }
            choiceItems = values;

            AlertDialog ad = new AlertDialog.Builder(NewBabyWorksActivity.this).setTitle("选择学生").setIcon(R.drawable.icon)
                    .setItems(choiceItems, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int index) {
                            // The dialog index is used directly as the list index, which holds
                            // only while studentlist keeps the order it had when the dialog was
                            // built.
                            selectdStudentid =  studentlist.getItem(index).student_id;
                            point_selects_student.setText(choiceItems[index]);
                            arg0.dismiss();
                        }
                    }).setNegativeButton("取消", null).create();
            ad.show();
        }
    }

    private void showBottomDialog() {
        new DialogIosSheet(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("图片", DialogIosSheet.SheetItemColor.Blue, new DialogIosSheet.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        choosePhoto();
                    }
                })
                .show();
    }

    private void setRecyclerView() {
        mPathShow = new ArrayList<>();
        photoAdapter = new PhotoAdapter(this, mPathShow, mOnItemClickListener);
        // Three columns, laid out vertically.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));// 3列
        mRecyclerView.setAdapter(photoAdapter);
    }

    PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(int position) {
            // Clicking the last adapter position opens the picker sheet; any other position opens
            // a preview of all photos starting at that one.
            if (position == photoAdapter.getItemCount() - 1) {
                showBottomDialog();
            } else {
                PhotoPreview.builder()
                        .setPhotos(mPathShow)
                        .setCurrentItem(position)
                        .start(NewBabyWorksActivity.this);
            }
        }

        @Override
        public void onDeleteClickListener(int position) {
            // Removes the path from the shared list itself, so the adapter sees the change after
            // the notify.
            mPathShow.remove(position);
            photoAdapter.notifyDataSetChanged();
        }
    };
    private View.OnClickListener mPublishListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Ignores extra taps while a fetch or upload is still in progress.
            if (mProgress.getVisibility() == View.VISIBLE) {
                return;
            }
            String content = mEditText.getText().toString();
            // Needs text or photos, then a chosen student, and finally at least one photo, so text
            // alone is rejected by the third check.
            if (TextUtils.isEmpty(content) && mPathShow.size() == 0) {
                T.showShort(getBaseContext(), R.string.toast_show_notnull);
                return;
            }
            if(selectdStudentid == 0){
                Toast.makeText(NewBabyWorksActivity.this, "请选择学生", Toast.LENGTH_SHORT).show();
                return;
            }
            if(mPathShow.size() == 0){
                Toast.makeText(NewBabyWorksActivity.this, "请上传图片", Toast.LENGTH_SHORT).show();
                return;
            }
            mProgress.setVisibility(View.VISIBLE);
            submitImage();
        }
    };

    private View.OnClickListener mBackListener = new View.OnClickListener() {
        public void onClick(View v) {
            Util.hideKeyBoard(mApplication, mEditText);
            onBackPressed();
        }
    };

    private void getStudentInfoByClass() {
        // Fetches the roster only when the cached list is empty; otherwise the existing list is
        // used as is.
        if (studentlist.getCount() == 0) {
            client.get(this, Macro.classStudentsUrl + "?class_id=" + UserDataManager.getInstance().getCurrentClassid(), new MyJsonResponse() {

                @Override
                public void onMySuccess(JSONObject reponse) {
                    super.onMySuccess(reponse);
                    parseStudentsJsonObject(reponse);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onMyFailure(JSONObject error) {
                    super.onMyFailure(error);
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    mProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    private void parseStudentsJsonObject(JSONObject object){
        // Parses into the shared UserDataManager list rather than a new object, so the picker and
        // other screens see the same data.
        studentlist =  UserDataManager.getInstance().getStudentListData();
        studentlist.parseStudentListData(object);
        // Sorting uses StudentItem's natural ordering, which fixes the index order the picker
        // dialog relies on.
        Collections.sort(studentlist.getDataList());
    }
    private void uploadSuccess() {
        // Callers that pass isFromTeacherMe get RESULT_OK; all others get result code 0.
        if (getIntent().getBooleanExtra("isFromTeacherMe", false)) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
            setResult(0);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration arg0)
    {
        super.onConfigurationChanged(arg0);
    }
    public void choosePhoto() {
        // For example, with a limit of 9 and 4 photos already shown, the picker may return at most
        // 5 more; at 9 shown it is not opened and a toast is shown instead.
        if (mPathShow!=null){pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
        }else {
            pictureSize = Constants.PIC_MAX_SIZE;
        }
        if (pictureSize> 0){
        PhotoPicker.builder()
                .setPhotoCount(pictureSize)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, PhotoPicker.REQUEST_CODE);
        }else {
            T.showShort(mApplication, getApplicationContext().getResources().getString(R.string.toast_max_pic));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or preview leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CODE) {//添加照片
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                if (photos != null) {
                    for (String photo:photos) {
                      // Paths already in the list are skipped, with one toast for each duplicate,
                      // so the list never holds the same path twice.
                      if (!mPathShow.contains(photo)){
                          mPathShow.add(photo);
                      }else{
                          T.showShort(mApplication, "重复的图片将不会添加");
                      }
                    }
                }
                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            } else if (requestCode == PhotoPreview.REQUEST_CODE) {//预览界面删除了照片
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                }
                // The preview returns the full remaining selection, so it replaces the list
                // instead of being merged into it.
                if (photos != null) {
                    mPathShow.clear();
                    mPathShow.addAll(photos);
                }
                photoAdapter.notifyDataSetChanged();
                pictureSize = Constants.PIC_MAX_SIZE - mPathShow.size();
            }
        }
    }

    private void uploadFile(String path) {
        // Reports its result to EventHandler, not to the caller, so the outcome of each file
        // arrives later as a message.
        UploadRequest ur = new UploadRequest(handler, Macro.uploadUrl, 0, path, "");
        ur.uploadRequest();
    }

    private void uploadBabyWorks() {

        User user = UserDataManager.getInstance().getUser();
        // For ids 12 and 15 the builder holds "12,15," and dropping the last character gives
        // "12,15". This needs at least one id, which EventHandler checks before calling.
        StringBuilder ids = new StringBuilder();
        for (Long id : imgIds) {
            ids.append(id).append(",");
        }

        // The local imgIds string hides the field of the same name from here to the end of the
        // method.
        String imgIds = ids.deleteCharAt(ids.length() - 1).toString();
        String[] key = {"account_id", "student_id", "school_id", "img_ids", "description"};
        Object[] value = {user.account_id, selectdStudentid, UserDataManager
                .getInstance().getCurrentSchoolId(), imgIds, mEditText.getText().toString()};
        RequestParams params = Util.buildPostParams(key, value);

        client.post(this, Macro.uploadBabyWorks, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                Toast.makeText(NewBabyWorksActivity.this,"发布成功", Toast.LENGTH_SHORT).show();
                uploadSuccess();
            }

            @Override
            public void onStart() {
                super.onStart();
                // Usually already visible from the publish tap; this only makes sure the busy
                // state holds during the post.
                if (mProgress.getVisibility() != View.VISIBLE) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onMyFailure(JSONObject error) {
                super.onMyFailure(error);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void submitImage() {
        if (mPathShow.size() > 0) {
            // ScaleThread receives mHandler, so the path list that starts the uploads arrives in
            // ImagePressdHandler.
            ScaleThread scaleThread = new ScaleThread(getBaseContext(), mPathShow, mHandler);
            scaleThread.start();
        } else {
            // An empty Message carries no obj, which ImagePressdHandler ignores.
            mHandler.sendMessage(new Message());
        }
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * A static nested class holding a WeakReference, so a pending message does not keep a closed
     * activity in memory; messages that arrive after it is collected are dropped.
     */
    private static class EventHandler extends Handler {
        private final WeakReference<NewBabyWorksActivity> mActivity;

        public EventHandler(NewBabyWorksActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NewBabyWorksActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            switch (msg.what) {
                case 275:
                    JSONObject response = (JSONObject) msg.obj;
                    long pictureId = 0;
                    // Only a reply with code "0" and a non-zero picture_id adds an id, but every
                    // message with this code counts one upload down.
                    if (response != null && "0".equals(response.optString("code"))) {
                        pictureId = response.optJSONObject("target").optLong("picture_id");
                        if (pictureId != 0) {
                            theActivity.imgIds.add(pictureId);
                        }
                    }

                    theActivity.imgUploadCounter--;
                    // With 3 uploads where one reply lacks an id, the count goes 3, 2, 1, 0 and
                    // the post runs with 2 ids; if none gave an id, the spinner is hidden and a
                    // failure toast is shown.
                    if (theActivity.imgUploadCounter == 0 && theActivity.imgIds.size() > 0) {
                        theActivity.uploadBabyWorks();
                        theActivity.photoAdapter.notifyDataSetChanged();

                    } else if (theActivity.imgUploadCounter == 0) {
                        theActivity.mProgress.setVisibility(View.GONE);
                        Toast.makeText(theActivity, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 276: //上传失败
                    // The failure branch runs only the first time in a batch. Further failure messages after
                    // that do nothing.
                    if (!theActivity.isFailed) {
                        theActivity.isFailed = true;
                        theActivity.mProgress.setVisibility(View.GONE);
                        Toast.makeText(theActivity, "图片上传失败", Toast.LENGTH_SHORT).show();
                        // Resets the remaining-photo allowance to the full limit and drops the ids
                        // gathered so far.
                        theActivity.pictureSize = Constants.PIC_MAX_SIZE;
                        theActivity.imgIds.clear();
                        theActivity.photoAdapter.notifyDataSetChanged();
                    }
                    break;
                case 259:
                    Toast.makeText(theActivity, R.string.net_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    /**
     * Starts a batch of uploads from the path list in msg.obj, using the same weak-reference
     * pattern as EventHandler.
     */
    private static class ImagePressdHandler extends Handler {
        private final WeakReference<NewBabyWorksActivity> mActivity;

        public ImagePressdHandler(NewBabyWorksActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NewBabyWorksActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            ArrayList<String> paths = (ArrayList<String>) msg.obj;
            if (paths != null) {
                // Resets the failure flag and the ids, and sets the counter before any upload
                // starts, so the replies count down from the full batch size.
                theActivity.isFailed = false;
                theActivity.imgIds.clear();
                theActivity.imgUploadCounter = paths.size();
                for (String filePath : paths) {
                    if (filePath.startsWith("file://")) {
                        filePath = filePath.substring(7, filePath.length());
                    }

                    theActivity.uploadFile(filePath);
                }
            }

        }
    }
    @Override
    public void onResultOk(JSONObject response, int tag) {
        super.onResultOk(response, tag);
        FileUtil.deleteFile(FileUtil.getFileFile(getBaseContext()));

        try {
            T.showShort(getBaseContext(), response.getString("message"));
        } catch (JSONException e) {
        }
        setResult(Activity.RESULT_OK);
        finish();

    }
}
