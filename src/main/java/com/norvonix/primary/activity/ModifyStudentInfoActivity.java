/*
 * Edits one student's name, sex and birthday, and replaces the student's head picture. The student
 * comes from the "item" intent extra or, when the app type is 3, from the user manager's cached
 * student. Saving runs commit, then publishModify, then parsePublishsonObject, which copies the
 * edits into the cached student and closes the screen. A new picture goes from the picker (request
 * 233) to ClipImageActivity, then through ScaleThread compression back into call(), then
 * uploadImage and upLoadInfo. All requests share one progress dialog, and headUrl carries the
 * uploaded picture URL from the upload response to the final success handler.
 */
package com.norvonix.primary.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.image.ClipImageActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * Implements the compress callback so ScaleThread results come back into call() through mHandler.
 */
public class ModifyStudentInfoActivity extends BasicAppCompatActivity implements ScaleThread.CompressHandler.CallBack {
    /**
     * Dialog id passed to showDialog for the birthday picker and matched in onCreateDialog.
     */
    private static final int BEGIN = 0;

    /**
     * 1 is shown as male and 0 as female; it starts from student.sex, the sex dialog changes it,
     * and publishModify sends it.
     */
    private int sex;
    private TextView tv_sex;
    private ProgressDialog mProgressDialog;
    private StudentItem student;
    /**
     * Read from the birthday label in commit, then sent by publishModify and copied into the cache
     * by parsePublishsonObject.
     */
    private String birthday;
    private TextView stu_birth;
    private EditText stu_name;
    /**
     * Read from the name field in commit and reused the same way as birthday.
     */
    private String name;
    /**
     * Set by parseUploadsonObject and read later in the upLoadInfo success handler.
     */
    private String headUrl;
    private ImageView headImg;
    /**
     * Created with this activity as callback, so finished compression work ends in call().
     */
    private ScaleThread.CompressHandler mHandler= new ScaleThread.CompressHandler(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_studentinfo);
        // Every widget set up in initView reads fields of student, so it must be non-null by the
        // time initView runs.
        student = (StudentItem) getIntent().getSerializableExtra("item");
        if(student == null){
         if(3 == UserDataManager.getInstance().getAppType())
         student =  UserDataManager.getInstance().getStudentiterm();
        }
        initView();
    }
    public void initView() {
        super.initLayout("修改学生信息", true, true, "修改");
        ImageView mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(view -> finish());
        TextView public_head_in = (TextView) findViewById(R.id.public_head_in);
        public_head_in.setOnClickListener(view -> {
            commit();
        });
        //头像
        headImg = (ImageView) findViewById(R.id.accoutinfo_pic_info);
        GlideUtil.showImage(this,student.picture_url,headImg);

        //头像按钮
        RelativeLayout headImgrl = (RelativeLayout) findViewById(R.id.accoutinfo_pic);
        headImgrl.setOnClickListener(v -> choosePhoto());

        //性别标签
        tv_sex = (TextView) findViewById(R.id.sex_tv);
        // Any value other than 1 is labelled female here.
        tv_sex.setText(student.sex == 1 ? "男" : "女");
        sex = student.sex;
        //性别按钮
        LinearLayout accoutinfo_account = (LinearLayout) findViewById(R.id.accoutinfo_account);
        // The positive button is labelled female (sex 0) and the negative one male (sex 1). Only
        // the label and the field change; nothing is sent until commit.
        accoutinfo_account.setOnClickListener(v -> new AlertDialog.Builder(ModifyStudentInfoActivity.this).setMessage("请选择性别").setTitle("提示").setPositiveButton("女", (dialog, id1) -> {
            tv_sex.setText("女");
            sex = 0;
            dialog.cancel();
        })
                .setNegativeButton("男", (dialog, id1) -> {
                    tv_sex.setText("男");
                    sex = 1;
                    dialog.cancel();
                }).show());
        //姓名标签
        TextView accoutinfo_pic_info = (TextView) findViewById(R.id.tv_names);
        accoutinfo_pic_info.setText(student.student_name);
        stu_name = (EditText) findViewById(R.id.stu_name);
        stu_name.setText(student.student_name);
        //姓名按钮
        LinearLayout accoutinfo_name = (LinearLayout) findViewById(R.id.accoutinfo_name);
        // The name field is editable only after this row is tapped; the tap also forces the soft
        // keyboard to stay visible.
        accoutinfo_name.setOnClickListener(v -> {
            stu_name.setFocusable(true);
            stu_name.setFocusableInTouchMode(true);
            stu_name.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });
        //生日标签
        stu_birth = (TextView) findViewById(R.id.stu_birth);
        //生日按钮
        LinearLayout stu_birthll = (LinearLayout) findViewById(R.id.accoutinfo_sex);
        stu_birthll.setOnClickListener(view -> {
            showDialog(BEGIN);
        });
        // An empty birthday or the literal text "null" shows a blank label, which commit then
        // rejects. The birthday must be non-null, because equals is called on it.
        if (!student.birthday.equals("") && !student.birthday.equals("null")) {
            stu_birth.setText(student.birthday);
        }else {
            stu_birth.setText("");
        }
        TextView stu_parent_name = (TextView) findViewById(R.id.stu_parent_name);
        stu_parent_name.setText(student.first_parent_name);
        TextView stu_first_phone = (TextView) findViewById(R.id.stu_first_phone);
        stu_first_phone.setText(student.first_account_no);

        // Without the modify_student right, every edit control is disabled and the save button and
        // title are hidden. A null key listener keeps text from being typed into the name field.
        if(!UserDataManager.getInstance().getAppRight().modify_student){
            stu_name.setEnabled(false);
            //不能获取焦点
            stu_name.setKeyListener(null);
            accoutinfo_account.setEnabled(false);
            stu_birthll.setEnabled(false);
            headImgrl.setEnabled(false);
            public_head_in.setVisibility(View.GONE);
            findViewById(R.id.public_head_title).setVisibility(View.GONE);
        }

        // Cannot be cancelled by the user, so each request must hide it in its own callbacks.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("处理中...");
        mProgressDialog.setCancelable(false);
    }
    private void showProgress() {
        // The guard keeps a second request from showing the dialog again while it is up.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
    public void choosePhoto() {
        initPermission();
        // Request code 233 is the value onActivityResult matches to start the clip step; only one
        // photo can be picked.
        PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(ModifyStudentInfoActivity.this, 233);
    }
    //动态权限申请
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 0x0001;
    /**
     * On API 23 and above, checks the write and read storage permissions and asks for only the
     * missing ones in a single request. No request is made when both are granted.
     */
    private void initPermission() {
        //判断是否为6.0以上版本，如果是，需要动态添加权限
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //step 2: 检查是否有权限
            int hasWritePermission = ModifyStudentInfoActivity.this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadPermission = ModifyStudentInfoActivity.this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            //step 3: 申请权限
            List<String> permissions = new ArrayList<>();
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {//写入权限
                //没有权限，申请权限。
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {//读取权限
                //没有权限，申请权限。
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {//非空判断；请求权限
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case BEGIN://生日
                Calendar c = Calendar.getInstance(Locale.CHINESE); //获取日期对象
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    //参数分别是时间控件，选择的年月日
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month,
                                          int dayOfMonth) {
                        String monthstr;
                        // The picker's month is zero-based, so month 2 becomes "03" and month 9
                        // becomes "10"; a day of 5 becomes "05".
                        if (month < 9) {
                            monthstr = "0" + (month + 1);
                        } else {
                            monthstr = String.valueOf(month + 1);
                        }
                        String daystr;
                        if (dayOfMonth < 10) {
                            daystr = "0" + dayOfMonth;
                        } else {
                            daystr = String.valueOf(dayOfMonth);
                        }
                        // Writes a yyyy-MM-dd string to the label; commit reads the birthday back
                        // from this label.
                        stu_birth.setText(year + "-" + monthstr + "-" + daystr);
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                        c.get(Calendar.MONTH), // 传入月份
                        c.get(Calendar.DAY_OF_MONTH) // 传入天数
                );
                break;
        }
        return dialog;
    }

    /**
     * Takes its values from the widgets, not from student. A name of only spaces passes the empty
     * check.
     */
    private void commit() {
        name = stu_name.getText().toString();
        birthday = stu_birth.getText().toString();
        if (name.equals("")) {
            showToast("姓名不能够为空");
        } else  if(Util.isEmptyText(birthday)){
            showToast("生日不能为空");
        }else {
            publishModify();
        }
    }

    public void publishModify() {
        // Keys and values pair by index. The first parent's name and account number are sent back
        // unchanged from student.
        String[] key = new String[]{"student_id", "student_name", "sex", "birthday", "first_account_name", "first_account_no"};
        Object[] value = new Object[]{student.student_id, name, sex, birthday, student.first_parent_name, student.first_account_no};
        RequestParams params = Util.buildPostParams(key, value);
        // onStart shows the progress dialog and onEnd hides it, on success and on failure alike.
        client.post(this, Macro.modify_stuinfo, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // The cache update runs before the toast and before the screen closes.
                parsePublishsonObject(response);
                showToast("修改个人信息成功");
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showToast("修改个人信息失败,请检查网络");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                hideProgress();
            }
        });
    }

    public void parsePublishsonObject(JSONObject json) {

        if (json != null) {
            // This updates and saves the cached student, not the student field, under the key
            // "student", only when the cache holds this same student. A failed save is only logged.
            StudentItem cachestudent = UserDataManager.getInstance().getStudentiterm();
            // Comparing the two ids as strings lets the check work whatever numeric type
            // student_id has.
            if (cachestudent != null && String.valueOf(cachestudent.student_id).equals(String.valueOf(student.student_id))) {
                cachestudent.student_name = name;
                cachestudent.birthday = birthday;
                cachestudent.sex = sex;
                try {
                    ShareUtil.getInstance().saveObject("student",cachestudent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }
    }

    /**
     * Returns the "picture_id" of the "target" object, or 0 when the response is null. As a side
     * effect it stores "picture_url" in headUrl. optLong also gives 0 when the id is missing, and
     * upLoadInfo then sends no picture_id.
     */
    public long parseUploadsonObject(JSONObject json) {
        if (json == null) {
            return 0;
        } else {
            JSONObject data = json.optJSONObject("target");
            headUrl = data.optString("picture_url");
            long picId = data.optLong("picture_id");
            return picId;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First stage: the chosen photo path is handed to the clip screen.
        if (resultCode == RESULT_OK && requestCode == 233) {
            // Only the first path is used, since the picker was limited to one photo.
            ArrayList<String> path = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (path != null && !path.isEmpty()) {
                String pic_path = path.get(0);
                Intent intent = new Intent(this, ClipImageActivity.class);
                intent.putExtra("path", pic_path);
                startActivityForResult(intent, Constants.REQUEST_CLIP);
            } else {
                Toast.makeText(this, "请选择头像上传", Toast.LENGTH_SHORT).show();
            }
        }
        // Second stage: acts on the clip result whenever data comes back, whatever the resultCode.
        if (requestCode == Constants.REQUEST_CLIP && data != null) {
            String pic_path = data.getExtras().getString("path");
            if (pic_path != null) {
                if (pic_path.startsWith("file://")) {
                    pic_path = pic_path.substring(7, pic_path.length());
                }
                compressedPicture(pic_path);
            }
        }
    }
    private void compressedPicture(String pic_path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pic_path);
        // Compression runs on a separate thread; the progress dialog stays up until call() hides
        // it.
        ScaleThread thread = new ScaleThread(getBaseContext(), paths, mHandler);
        thread.start();
        // 压缩中...
        showProgress();
    }
    @Override
    public void call(ArrayList<String> path) {
        // An empty list means compression produced no file, so nothing is uploaded.
        hideProgress();
        // 完成压缩
        if (path.size() != 0) {
            // 显示图片
            String url = path.get(0);
            // The preview updates at once, before the upload and account update succeed.
            GlideUtil.showImage(this, url, headImg);
            uploadImage(url);
        } else {
            showToast("图片处理失败");
        }
    }
    private void uploadImage(final String path) {
        RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            // Throws FileNotFoundException if the compressed file is gone; the catch below only
            // hides the progress dialog.
            params.put("file", file);
            // Success chains straight into upLoadInfo. This onEnd does not hide the progress
            // dialog, so it stays up across both requests until upLoadInfo's onEnd hides it, or
            // this request fails.
            client.post(this, Macro.uploadUrl, params, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    long imageId = parseUploadsonObject(response);
                    upLoadInfo(imageId);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress();
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    showToast("图片上传失败");
                    hideProgress();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            hideProgress();
        }
    }
    private void upLoadInfo(long picId) {
        String[] key;
        Object[] value;
        User user= UserDataManager.getInstance().getUser();
        // A picture id of 0 drops the picture_id key. Name and sex come from the loaded student,
        // not from unsaved edits, and type is always 2.
        if (picId == 0) {
            key = new String[]{"account_id", "type", "student_id", "name", "sex"};
            value = new Object[]{ user.account_id, 2, student.student_id, student.student_name, student.sex};
        } else {

            key = new String[]{"account_id", "picture_id", "type", "student_id", "name", "sex"};
            value = new Object[]{ user.account_id, picId, 2, student.student_id, student.student_name, student.sex};
        }
        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.modifySelfAccountUrl, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Only the in-memory student gets the new URL; nothing is saved to the cache here.
                if (headUrl != null) {
                    student.picture_url = headUrl;
                }
                showToast("修改头像成功");
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showToast("修改头像失败，请检查网络");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                hideProgress();
            }
        });
    }
}
