/*
 * Lets the user choose a start date, an end date and one timetable photo, then submits them in
 * three asynchronous stages. First the photo is scaled on a ScaleThread. Next the scaled file is
 * uploaded through UploadRequest, whose reply arrives at the handler field. Last, the returned
 * picture id is posted together with class, account and dates. The url field holds the chosen path
 * across these stages and decides whether the add button or the preview panel is visible. The
 * loading dialog opens when scaling starts and closes on the failure branches or when the final
 * post ends; on success the activity returns RESULT_OK and finishes.
 */
package com.norvonix.primary.course;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.calendar.DatePickerFragment;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.http.UploadRequest;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

/**
 * Picked dates come back through DatePickerFragment.TheListener.returnDate.
 */
public class NewCoursePicActivity extends BasicAppCompatActivity implements DatePickerFragment.TheListener {
    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.public_head)
    RelativeLayout publicHead;
    @BindView(R.id.datePicker1)
    TextView datePicker1;
    @BindView(R.id.ig_arrow)
    ImageView igArrow;
    @BindView(R.id.select_date1)
    RelativeLayout selectDate1;
    @BindView(R.id.datePicker2)
    TextView datePicker2;
    @BindView(R.id.ig_arrow2)
    ImageView igArrow2;
    @BindView(R.id.select_date2)
    RelativeLayout selectDate2;
    @BindView(R.id.imageview_add)
    ImageView imageviewAdd;
    @BindView(R.id.rl_new_cours_pic)
    RelativeLayout rlNewCoursPic;
    @BindView(R.id.title_layout)
    LinearLayout titleLayout;
    @BindView(R.id.v_selected)
    ImageView vSelected;
    @BindView(R.id.imageview_url)
    ImageView imageviewUrl;
    /**
     * Local path of the selected photo, replaced by the scaled file's path before upload. Null or
     * empty means no photo is chosen; submit then refuses, and updateView shows the add button.
     */
    private String url;

    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;
    private ProgressDialog loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_course_pic);
        // Binding must happen before setView and setListen, since both use the bound fields.
        ButterKnife.bind(this);
        setView();
        setListen();
    }

    private void setListen() {
        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog("begin");
            }
        });
        selectDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog("end");
            }
        });

        imageviewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePhoto();
            }
        });
        // Clears the chosen photo so that a new one has to be picked before submit will continue.
        vSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = null;
                updateView();
            }
        });

        // The header's action text serves as the submit button.
        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });
        imageviewUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(NewCoursePicActivity.this, ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(url);
                    intent.putExtra("images", images);
                    intent.putExtra("index", 0);
                    intent.putExtra("need_download", true);
                    startActivity(intent);
                }
            }
        });
    }

    private void submit() {
        // Both period dates must be filled in before the order of the dates or the photo is
        // checked.
        if (!TextUtils.isEmpty(datePicker1.getText().toString()) && !TextUtils.isEmpty(datePicker2.getText().toString())) {
            try {
                // The text is parsed as "yyyy-MM-dd" and only a strictly earlier end date is
                // rejected, so equal start and end dates pass. If parsing fails, the exception is
                // swallowed and the order check is skipped.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date d2 = sdf.parse(datePicker2.getText().toString());
                Date d1 = sdf.parse(datePicker1.getText().toString());
                if (d2.getTime()<d1.getTime()){
                    Toast.makeText(this,"开始时间大于结束时间，请重新设置",Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ParseException e) {
            }
            if (TextUtils.isEmpty(url)) {
                T.showShort(this, "请上传您的课表");
            } else {
                compressedPicture();
            }

        } else {
            T.showShort(this, "请选择教学计划周期");
        }
    }

    private void showProgress() {
        // Both compressedPicture and submitPic call this; the isShowing guard makes the second
        // call do nothing while the dialog is already up.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * loadingDialog is created in setView during onCreate, so it is non-null by the time any
     * upload step calls this.
     */
    private void hideProgress() {
        loadingDialog.dismiss();
    }

    /**
     * Created on the main thread, so upload replies are handled on the UI thread, where the dialog
     * and toasts can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only messages whose what is 275 are read as a JSON reply; any other what is
                // treated as an upload failure.
                case 275:
                    JSONObject json = (JSONObject) msg.obj;
                    if (json != null) {
                        String code = json.optString("code");
                        // With code "0" the picture id goes on to submitContent and the dialog
                        // stays open; break skips the failure toast. A null reply or any other
                        // code falls through to the failure path.
                        if ("0".equals(code)) {
                            JSONObject jo = json.optJSONObject("target");
                            String picId = jo.optString("picture_id");
                            submitContent(picId);
                            break;
                        }
                    }
                    hideProgress();
                    T.showShort(NewCoursePicActivity.this, "图片提交失败，请检查网络");
                    break;
                default:
                    hideProgress();
                    T.showShort(NewCoursePicActivity.this, "图片提交失败，请检查网络");
                    break;
            }
        }
    };

    private void compressedPicture() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(url);
        // The single path is scaled off the main thread, and the result list comes back to this
        // Handler on the thread that created it, here the UI thread.
        ScaleThread thread = new ScaleThread(getBaseContext(), paths, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<String> path = (ArrayList<String>) msg.obj;
                // An empty result list means scaling failed. Otherwise the first entry replaces
                // url, so the scaled file is what gets uploaded.
                if (path.size() != 0) {
                    url = path.get(0);
                    submitPic();
                } else {
                    T.showShort(NewCoursePicActivity.this, "图片处理失败");
                    hideProgress();
                }
            }
        });
        thread.start();
        showProgress();

    }

    private void submitPic() {
        showProgress();
        // The upload result is posted to the handler field, which continues with submitContent.
        new UploadRequest(handler, Macro.uploadUrl, 200, url, "").uploadRequest();
    }

    private void submitContent(String picId) {
        if (TextUtils.isEmpty(picId)) {
            T.showShort(this, "图片提交失败，请检查网络");
            hideProgress();
        } else {
            User user = UserDataManager.getInstance().getUser();
            // key and value are paired by index, so their orders must match when fields are added
            // or removed.
            String[] key = new String[]{"class_id",
                    "account_id",
                    "account_name",
                    "begin_date",
                    "end_date",
                    "pic_id"};
            // class_id comes from the current class held by UserDataManager, and the dates are
            // sent exactly as displayed.
            Object[] value = new Object[]{UserDataManager.getInstance().getClassiterm().class_id, user.account_id,
                    user.name, datePicker1.getText().toString(),
                    datePicker2.getText().toString(),
                    picId};
            RequestParams params = Util.buildPostParams(key, value);
            MyAsyncHttpClient.post(this, Macro.uploadTeachUrl, params, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    T.showShort(NewCoursePicActivity.this, "提交成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    T.showShort(NewCoursePicActivity.this, "提交失败，请检查网络");
                    // A failed post also drops the photo, so the user must pick it again before
                    // resubmitting.
                    url = null;
                    updateView();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    hideProgress();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 233 matches the request code that choosePhoto passes to the picker.
        if (resultCode == RESULT_OK && requestCode == 233) {
            if (data != null) {

                List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                // setPhotoCount(1) limits the picker to one photo, so only the first entry is
                // read.
                url = photos.get(0);
                updateView();
                GlideUtil.showAngleImage(this, url, imageviewUrl);

            }
        }
    }

    private void choosePhoto() {
        // This only asks for storage permissions; the picker starts straight away without waiting
        // for the user's answer.
        initPermission();
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, 233);
    }

    private void setView() {
        publicHeadTitle.setText("课程表");
        // The dialog is built here, before any listener can show or hide it, and touches outside
        // it do not close it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("图片上传中");
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void showDatePickerDialog(String type) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setButtonType(type);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void returnDate(String date, String buttonType) {
        // "begin" and "end" match the types passed in setListen; datePicker1 holds the start and
        // datePicker2 the end.
        if (buttonType.equals("begin")) {
            datePicker1.setText(date);
        } else if (buttonType.equals("end")) {
            datePicker2.setText(date);
        }
    }
    /**
     * Exactly one of the add button and the preview panel is visible at a time, chosen by whether
     * url is set.
     */
    private void updateView() {
        if (TextUtils.isEmpty(url)) {
            imageviewAdd.setVisibility(View.VISIBLE);
            rlNewCoursPic.setVisibility(View.GONE);
        } else {
            imageviewAdd.setVisibility(View.GONE);
            rlNewCoursPic.setVisibility(View.VISIBLE);
        }
    }
    private void initPermission() {
        // Runtime permission checks exist only from API 23; on older versions these permissions
        // are granted at install.
        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteSdcardPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadSdcardPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if (hasWriteSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadSdcardPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }   // 调用requestPermissions()方法发起授权申请
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }
}
