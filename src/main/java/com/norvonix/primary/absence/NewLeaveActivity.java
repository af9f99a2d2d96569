/*
 * Screen for filing a leave request, with two submit paths chosen by the app type held in
 * UserDataManager. Setup runs from onContentChanged once the layout is set. initData loads the
 * leave types and either one student id or a student list. initView wires the pickers and fields;
 * for app types 1 and 2 it also adds a student multi-select dialog and an optional video
 * attachment. Pickers, the dialog and activity results fill shared fields that onClick checks on
 * submit. Types 1 and 2 may upload the video and cover first and then post their file ids with the
 * form; other types post a single-student request, and failures on either path go through
 * parseLeaveResult.
 */
package com.norvonix.primary.absence;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.adapter.CheckboxAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.norvonix.primary.model.User;
import com.norvonix.primary.video_compression.ActivityVideoTrimmer;
import com.norvonix.primary.video_compression.videotrimmer.utils.FileUtils;
import com.norvonix.primary.video_record.CustomRecordActivity;
import com.norvonix.primary.view.DialogIosSheet;
import com.norvonix.primary.view.SmoothCheckBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新增请假页面
 */
public class NewLeaveActivity extends BasicAppCompatActivity implements View.OnClickListener {
    private View mProgress;
    private TimePickerView mTimePicker;
    private OptionsPickerView mTypePicker;
    private TextView mTypeTv, mBeginTv, mEndTv;
    private EditText mEdit;
    private Button btnChooseStu;
    private int mType;
    private String mReason;
    private long mId;
    /**
     * -1 means no type has been picked yet; the type picker sets 1 for the first entry and 0 for
     * the second, and submit refuses to proceed while it is still -1.
     */
    private int mLeaveType = -1;
    private ArrayList<String> mLeaveTypeArray;
    private Date mBeginDate;
    private Date mEndDate;
    private ImageView mTitle_back;
    private TextView mTitle_text, mTitle_submit, chooseStuName;
    private RelativeLayout teaLayout;
    private static final int STATE_BEGIN = 1;
    private static final int STATE_END = 2;
    /**
     * Static, so all instances share it; it is set just before the time picker opens so
     * onTimeSelect knows whether the chosen date is the begin or the end.
     */
    private static int mState;
    private AlertDialog mDialog;
    private View mStudentListView;
    private StudentListData mStudentList;
    private CheckboxAdapter checkAdapter;
    private RelativeLayout mTypeLayout, mBeginLayout, mEndLayout,mChooseVideoLayout, mVideoLayout;
    private ImageView image_video, video_delete;
    /**
     * Plain file system paths to the recorded or trimmed video and its cover image; empty or null
     * means no attachment, and submit uploads only when both are non-empty.
     */
    private String videoPath;
    private String videoPicPath;
    /**
     * Comma-joined student ids built by the dialog's confirm button, for example "12,15"; an empty
     * value blocks a teacher-path submit.
     */
    private String mStudentIds;
    /**
     * Extra key under which the chosen video's path is passed to ActivityVideoTrimmer.
     */
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_leave);
    }

    /**
     * setContentView calls onContentChanged, so by this point findViewById can resolve the
     * layout's views; initData must run first because setTeaView and the pickers read mType and
     * mLeaveTypeArray.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initData();
        initView();
    }

    private void initData() {
        mType = UserDataManager.getInstance().getAppType();
        mLeaveTypeArray = new ArrayList<>();
        // The order of this list is the order shown in the type picker, and onOptionsSelect
        // indexes into it with the picked position.
        mLeaveTypeArray.add("事假");
        mLeaveTypeArray.add("病假");
        // Only app type 3 gets a single student id, which RequestNewLeave sends; for every other
        // type mId stays 0 and the student list is loaded for the selection dialog.
        if (mType == 3) {
            mId = UserDataManager.getInstance().getStudentiterm().student_id;
        }else {
            mStudentList=UserDataManager.getInstance().getStudentListData();
        }
    }

    private void initView() {
        initTimePicker();
        initTypePicker();
        mProgress = findViewById(R.id.layout_progress);
        teaLayout = (RelativeLayout) findViewById(R.id.absence_stu_layout);
        chooseStuName = (TextView) findViewById(R.id.tv_choose_stuname);
        btnChooseStu = (Button) findViewById(R.id.btn_choose_stu);
        mTitle_back = (ImageView) findViewById(R.id.public_head_back);
        mTitle_back.setOnClickListener(this);
        mTitle_text = (TextView) findViewById(R.id.public_head_title);
        mTitle_text.setText("请假");
        mTitle_submit = (TextView) findViewById(R.id.public_head_in);
        mTitle_submit.setOnClickListener(this);
        mTitle_submit.setText("提交");
        mEdit = (EditText) findViewById(R.id.newleave_editText);
        mTypeLayout = (RelativeLayout) findViewById(R.id.newleave_rl_type);
        mTypeLayout.setOnClickListener(this);
        mTypeTv = (TextView) findViewById(R.id.newleave_tv_type);
        mBeginLayout = (RelativeLayout) findViewById(R.id.newleave_rl_begin);
        mBeginLayout.setOnClickListener(this);
        mBeginTv = (TextView) findViewById(R.id.newleave_tv_begin);
        mEndLayout = (RelativeLayout) findViewById(R.id.newleave_rl_end);
        mEndTv = (TextView) findViewById(R.id.newleave_tv_end);
        mEndLayout.setOnClickListener(this);
        mChooseVideoLayout = (RelativeLayout) findViewById(R.id.newleave_rl_video);
        mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        image_video = (ImageView) findViewById(R.id.image_video);
        video_delete = (ImageView) findViewById(R.id.video_delete);
        setTeaView();
    }

    /**
     * Builds the student selection dialog once; it clears every item's isSelected flag first, so
     * no earlier selection shows as ticked when the dialog opens.
     */
    public void CreateDialog() {
        for (StudentItem studentItem : mStudentList.getDataList()) {
            studentItem.isSelected = false;
        }
        mStudentListView = LayoutInflater.from(this).inflate(R.layout.check_dialog_layout, null);
        ListView listview = (ListView) mStudentListView.findViewById(R.id.checkbox_listview);
        checkAdapter = new CheckboxAdapter(this);
        listview.setAdapter(checkAdapter);
        listview.setItemsCanFocus(true);
        // Selection is not taken from the ListView's choice state; each tap toggles the item's
        // isSelected flag, so several students can be chosen at once.
        listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentItem bean = (StudentItem) checkAdapter.getItem(position);
                SmoothCheckBox checkBox = (SmoothCheckBox) view.findViewById(R.id.item_checkbox);
                // The row's checkbox state decides the toggle direction, and the bean flag is
                // updated to match, because the confirm button reads the flags and not the views.
                if (checkBox.isChecked()) {
                    bean.isSelected = false;
                    checkBox.setChecked(false, true);
                } else {
                    bean.isSelected = true;
                    checkBox.setChecked(true, true);
                }
                // Redraws the rows so recycled views show the flags as they now stand.
                checkAdapter.notifyDataSetChanged();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择代替请假的学生");
        builder.setView(mStudentListView);
        builder.setPositiveButton("确定", mDialogOnClickListener);
        builder.setNegativeButton("取消", mDialogOnClickListener);
        mDialog = builder.create();
    }

    public void setTeaView() {
        if (mType == 2 || mType == 1) {// 教师端：选择请假学生，可附带视频
            teaLayout.setVisibility(View.VISIBLE);
            // The lambda reads mDialog only when tapped, by which time CreateDialog on the next
            // line has assigned it.
            btnChooseStu.setOnClickListener((View v) -> mDialog.show());
            CreateDialog();
            mChooseVideoLayout.setVisibility(View.VISIBLE);
            mChooseVideoLayout.setOnClickListener((View v) -> {
                showVideoDialog();
            });
            mVideoLayout.setOnClickListener((View v) -> {
                Intent intent = new Intent(this, VideoActivity.class);
                // videoPath is a bare file path, so the file scheme is prefixed to form a playable
                // URL.
                intent.putExtra("url", "file://" + videoPath);
                startActivity(intent);
            });
            video_delete.setOnClickListener((View v) -> {
                // Clearing both paths makes submit skip the upload and send an empty file_ids
                // value.
                videoPath = "";
                videoPicPath = "";
                mVideoLayout.setVisibility(View.GONE);
            });
        } else {
            teaLayout.setVisibility(View.GONE);
            mChooseVideoLayout.setVisibility(View.GONE);
        }
    }

    private void showVideoDialog() {
        DialogIosSheet dialogIos = new DialogIosSheet(this);
        dialogIos.builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍摄视频", DialogIosSheet.SheetItemColor.Blue,
                        (int which) -> takeVideo())
                .addSheetItem("本地视频", DialogIosSheet.SheetItemColor.Blue,
                        (int which) -> chooseVideo())
                .show();
    }

    public void takeVideo() {
        // Asks for storage permissions on API 23 and above, then starts the recorder right away;
        // its result comes back under request code 10005.
        initPermission();
        Intent intent = new Intent();
        intent.setClass(this,CustomRecordActivity.class);
        startActivityForResult(intent,10005);
    }

    public void chooseVideo(){
        // Without read permission this call only requests it, under code 101, and does not open
        // the picker in the same call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.permission_read_storage_rationale),
                    101);
        } else {
            Intent intent = new Intent();
            // setTypeAndNormalize lowercases the MIME type, so any video type is matched; the
            // chooser result returns under code 10014.
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_video)),
                    10014);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns early, which leaves any video already attached
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == 10005){
            if(data == null||data.getExtras()==null){
                return;
            }
            Bundle bundle = data.getExtras();
            // The recorder returns the video and cover paths as extras under these two keys, and
            // the thumbnail is loaded from the cover path.
            videoPath = bundle.getString("video_path");
            videoPicPath  = bundle.getString("pic_path");
            mVideoLayout.setVisibility(View.VISIBLE);
            GlideUtil.showAngleImage(this, "file://" + videoPicPath, image_video);
        }else if (requestCode == 10014) {
            if (data != null) {
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    Intent intent = new Intent(this, ActivityVideoTrimmer.class);
                    // FileUtils.getPath turns the picked content Uri into a file path for the
                    // trimmer, whose result comes back under 10015.
                    intent.putExtra(EXTRA_VIDEO_PATH, FileUtils.getPath(this, selectedUri));
                    startActivityForResult(intent, 10015);
                } else {
                    showToast(getString(R.string.toast_cannot_retrieve_selected_video));
                }
            }
        } else if (requestCode == 10015) {// 剪裁完成的video
            // The trimmer answers with the same two extra keys as the recorder, so the attachment
            // view is filled the same way.
            Bundle bundle = data.getExtras();
            videoPath = bundle.getString("video_path");
            videoPicPath  = bundle.getString("pic_path");
            mVideoLayout.setVisibility(View.VISIBLE);
            GlideUtil.showAngleImage(this, "file://" + videoPicPath, image_video);
        }
    }

    private void requestUploadFiles(ArrayList<String> paths) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < paths.size(); i++) {
            File f = new File(paths.get(i));
            try {
                // Keys are indexed by position, files[0] for the video and files[1] for the cover.
                // A file that cannot be opened stops the upload and the failure is shown.
                params.put("files[" + i + "]", f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                showToast("视频上传失败");
                return;
            }
        }
        // On success the returned file ids go straight into requestTeacherSubmit, so the leave
        // form is posted only after the upload has finished.
        client.post(this, Macro.uploadFiles, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                String ids = parseUploadResult(response);
                requestTeacherSubmit(ids);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Submit stays disabled from here until requestTeacherSubmit's onEnd; only the
                // failure callback re-enables it on this path.
                mTitle_submit.setEnabled(false);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                mTitle_submit.setEnabled(true);
                mProgress.setVisibility(View.GONE);
                showToast("视频上传失败");
            }

            // Nothing is reset on end, so the progress view stays up while the chained submit
            // request runs.
            @Override
            public void onEnd() {
                super.onEnd();

            }
        });
    }

    /**
     * Turns the upload response's target array into "videoId,coverId". Entries whose fileUrl
     * FileUtil.isMp4 accepts fill the first slot and all others fill the second; a later entry of
     * the same kind overwrites an earlier one.
     */
    private String parseUploadResult(@NonNull JSONObject json) {
        JSONArray array = json.optJSONArray("target");
        String[] s = new String[2];
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                String fileUrl = object.optString("fileUrl");
                long fileId = object.optLong("fileId");
                if (FileUtil.isMp4(fileUrl)) {
                    s[0] = String.valueOf(fileId);
                } else {
                    s[1] = String.valueOf(fileId);
                }
            }
        }
        // Example: an mp4 entry with fileId 7 and an image entry with fileId 8 give "7,8". A slot
        // that nothing filled is written as the text null by string concatenation, for example
        // "7,null".
        return s[0] + "," + s[1];
    }

    private void initPermission() {
        // Runtime permission checks exist only from API 23; below that, permissions are granted at
        // install and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<String>();
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Requests only the permissions still missing, in one call with request code 1; when
            // both are held, no prompt is shown.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 1);
            }
        }
    }

    /**
     *
     * @param permission   权限
     * @param rationale    说明
     * @param requestCode  请求代号
     */
    private void requestPermission(final String permission ,String rationale, final int requestCode) {
        // When the system reports that a rationale should be shown, the explanation dialog appears
        // first and the request is made only if the user confirms; cancelling makes no request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_title_rationale));
            builder.setMessage(rationale);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(NewLeaveActivity.this, new String[]{permission}, requestCode);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    DialogInterface.OnClickListener mDialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the confirm button is handled; cancel matches no case, so mStudentIds and the
            // label keep their earlier values while the toggled item flags stay as they are.
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    StringBuffer sb = new StringBuffer();
                    StringBuffer idBuffer = new StringBuffer();
                    // Marks whether a name has already been written, so every later name and id
                    // gets a leading comma. Example: selected items 3 and 5 give "name3,name5" and
                    // "id3,id5".
                    boolean temp = false;
                    for (int i = 0; i < mStudentList.getCount(); i++) {
                        if (mStudentList.getItem(i).isSelected) {
                            if (temp) {
                                sb.append("," + mStudentList.getItem(i).student_name);
                                idBuffer.append("," + mStudentList.getItem(i).student_id);
                            } else {
                                temp = true;
                                sb.append(mStudentList.getItem(i).student_name);
                                idBuffer.append(mStudentList.getItem(i).student_id);
                            }
                        }
                    }
                    // The ids string is what the teacher submit sends as student_ids, and an empty
                    // one blocks submit.
                    mStudentIds = idBuffer.toString();
                    chooseStuName.setText(sb);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_head_back:
                finish();
                break;
            case R.id.public_head_in:
                // Checks run in a fixed order (reason, type, begin, end, then students on the
                // teacher path); each failure shows one toast and breaks, so only the first
                // missing field is reported.
                mReason = mEdit.getText().toString().trim();
                if (mReason == null || mReason.length() == 0) {
                    Toast.makeText(this, "请输入请假事由!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mLeaveType == -1) {
                    Toast.makeText(this, "请选择请假类型!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mBeginDate == null) {
                    Toast.makeText(this, "请选择开始时间!", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mEndDate == null) {
                    Toast.makeText(this, "请选择结束时间!", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Teacher path: students are required, and the video and its cover are uploaded
                // first only when both paths are set; otherwise the form goes out with an empty
                // file_ids.
                if (mType == 2 || mType == 1) {
                    if (TextUtils.isEmpty(mStudentIds)) {
                        Toast.makeText(this, "请选择请假学生!", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(!TextUtils.isEmpty(videoPath)&&!TextUtils.isEmpty(videoPicPath)){
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(videoPath);
                        paths.add(videoPicPath);
                        requestUploadFiles(paths);
                    }else{
                        requestTeacherSubmit("");
                    }
                } else {
                    RequestNewLeave();
                }
                break;
            case R.id.newleave_rl_type:
                // Hides the soft keyboard left open by the reason field so it does not cover the
                // picker.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                if (mTypePicker != null) {
                    mTypePicker.show();
                }
                break;
            case R.id.newleave_rl_begin:
                // Records which date field the picker will fill before it is shown; begin and end
                // share one picker instance.
                mState = STATE_BEGIN;
                if (mTimePicker != null) {
                    mTimePicker.show();
                }
                break;
            case R.id.newleave_rl_end:
                mState = STATE_END;
                if (mTimePicker != null) {
                    mTimePicker.show();
                }
                break;
        }
    }

    private void RequestNewLeave() {
        User user = UserDataManager.getInstance().getUser();
        String begin = Util.formatDate(mBeginDate, "yyyy-MM-dd HH:mm");
        // The picker has no seconds column, so ":00" is appended to give a full "yyyy-MM-dd
        // HH:mm:ss" value, for example 08:30 becomes 08:30:00.
        begin = begin + ":00";
        String end = Util.formatDate(mEndDate, "yyyy-MM-dd HH:mm");
        end = end + ":00";
        String[] key = new String[]{"student_id", "begin_date", "end_date", "type", "reason", "parent_name",
                "parent_id"};
        // Value order must match the key array position by position, because Util.buildPostParams
        // pairs them by index.
        Object[] value = new Object[]{mId, begin, end, mLeaveType, mReason, user.getName(), user.getAccount_id()};
        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.requestAbsence, params, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                mTitle_submit.setEnabled(false);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                Toast.makeText(getApplicationContext(), R.string.absence_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                parseLeaveResult(response);
            }

            // Runs after both success and failure, so submit is re-enabled and the progress view
            // hidden whatever the outcome.
            @Override
            public void onEnd() {
                mTitle_submit.setEnabled(true);
                mProgress.setVisibility(View.GONE);
                super.onEnd();
            }
        });
    }

    private void requestTeacherSubmit(@NonNull String ids) {
        User user = UserDataManager.getInstance().getUser();
        String begin = Util.formatDate(mBeginDate, "yyyy-MM-dd HH:mm");
        begin = begin + ":00";
        String end = Util.formatDate(mEndDate, "yyyy-MM-dd HH:mm");
        end = end + ":00";
        // file_ids is either empty or the "videoId,coverId" string from parseUploadResult;
        // student_ids is the comma-joined selection from the dialog.
        String[] key = new String[]{"student_ids", "begin_date", "end_date", "type", "reason", "teacher_id", "file_ids"};
        Object[] value = new Object[]{mStudentIds, begin, end, mLeaveType, mReason, user.account_id, ids};
        RequestParams params = Util.buildPostParams(key, value);
        // Posted with the application context, unlike RequestNewLeave, which passes the activity.
        client.post(getApplicationContext(), Macro.teaequestAbsence, params, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                mTitle_submit.setEnabled(false);
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                Toast.makeText(getApplicationContext(), R.string.absence_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                parseLeaveResult(response);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mTitle_submit.setEnabled(true);
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 here is January; the two calendars bound the
        // picker's selectable range.
        startDate.set(2017, 0, 1, 0, 0);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2101, 0, 1, 0, 0);
        mTimePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The formatted text is only for display; the raw Date is kept in mBeginDate or
                // mEndDate for submit.
                String time = Util.formatDate(date, "MM月dd日 HH时mm分");
                // Any state other than STATE_END, including the initial 0, writes the begin date.
                if (mState == STATE_END) {
                    mEndDate = date;
                    mEndTv.setText(time);
                } else {
                    mBeginDate = date;
                    mBeginTv.setText(time);
                }
            }
        })
                .setType(new boolean[]{false, true, true, true, true, false})
                .setLabel("", "月", "日", "时", "分", "")//设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setDividerColor(Color.DKGRAY)
                .setContentSize(21)//滚轮文字大小
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setBackgroundId(0x00FFFFFF) //设置外部遮罩颜色
                .setDecorView(null)
                .build();
    }

    private void initTypePicker() {
        mTypePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the index of the picked row in mLeaveTypeArray; the match is on the
                // text, so the first entry gives 1 and any other entry gives 0.
                String type = mLeaveTypeArray.get(options1);
                if (type.equals("事假")) {
                    mLeaveType = 1;
                } else {
                    mLeaveType = 0;
                }
                mTypeTv.setText(type);
            }
        }).build();
        mTypePicker.setPicker(mLeaveTypeArray);
    }

    private void parseLeaveResult(JSONObject json) {
        // optInt returns 0 when code is missing, which falls to the default network error toast,
        // as does any code other than 2001 and 2002.
        int code = json.optInt("code");
        switch (code) {
            case 2001:// 请假时间与要求不符
                Toast.makeText(getApplicationContext(), "请假开始时间大于结束时间", Toast.LENGTH_SHORT).show();
                break;
            case 2002:// 该时间段内已经请过假
                if (mType == 2 || mType == 1) {
                    JSONArray target = json.optJSONArray("target");
                    String name = "";
                    if (target != null) {
                        // Joins the conflicting students' names with commas and skips empty names;
                        // a comma follows every name except one at the last index. Example: two
                        // entries named A and B give "A,B".
                        for (int i = 0; i < target.length(); i++) {
                            JSONObject object = target.optJSONObject(i);
                            String studentName = object.optString("studentName", "");
                            if (!TextUtils.isEmpty(studentName)) {
                                if (i == target.length()-1) {
                                    name = name + studentName;
                                } else {
                                    name = name + studentName + ",";
                                }
                            }
                        }
                        Toast.makeText(getApplicationContext(),
                                "请假失败!学生" + name + "在该时间段内已经请过假", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "该时间段内已经请过假", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "该时间段内已经请过假", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the selection flags on the items held by mStudentList, so no selection remains on
        // them after the screen closes; for app type 3 the list was never loaded and is skipped.
        if (mStudentList != null) {
            for (StudentItem studentItem : mStudentList.getDataList()) {
                if (studentItem.isSelected()) {
                    studentItem.isSelected = false;
                }
            }
        }
    }
}
