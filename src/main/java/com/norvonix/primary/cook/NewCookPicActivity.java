/*
 * Lets the user submit a weekly recipe picture together with a begin date and an end date. Tapping
 * a date row opens a DatePickerFragment, and the chosen date comes back through returnDate. The
 * add button opens a single-photo picker, and its result arrives in onActivityResult and is stored
 * in url. Submitting checks both dates and url, compresses the picture on a ScaleThread and
 * uploads it through UploadRequest. The handler then passes the returned picture id to
 * submitContent, which posts the dates and id and closes the screen with RESULT_OK on success; url
 * and loadingDialog carry state across these asynchronous steps.
 */
package com.norvonix.primary.cook;

import android.Manifest;
import android.annotation.SuppressLint;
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

public class NewCookPicActivity extends BasicAppCompatActivity implements DatePickerFragment.TheListener {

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
    @BindView(R.id.imageview_url)
    ImageView imageviewUrl;
    @BindView(R.id.v_selected)
    ImageView vSelected;
    @BindView(R.id.rl_new_cours_pic)
    RelativeLayout rlNewCoursPic;
    @BindView(R.id.title_layout)
    LinearLayout titleLayout;
    /**
     * Created in setView and shown while compressing and uploading. The failure branches dismiss
     * it, and so does onEnd of the final post.
     */
    private ProgressDialog loadingDialog;
    /**
     * Path of the chosen photo; null or empty means no picture, and updateView then shows the add
     * button. After compression it holds the compressed file's path instead.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_cook_pic);

        ButterKnife.bind(this);

        // setView must run first because it creates loadingDialog, which the submit chain shows
        // and dismisses.
        setView();
        setListen();

    }

    /**
     * Request code that initPermission passes to requestPermissions for the storage permissions.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    private void setListen() {

        publicHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //日历选择
        selectDate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type string is handed back to returnDate, which uses it to decide which
                // TextView receives the chosen date.
                showDatePickerDialog("begin");
            }
        });
        selectDate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog("end");
            }
        });

        imageviewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePhoto();
            }
        });

        vSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing url hides the preview container and brings back the add button, and
                // submit will then refuse to proceed until a new photo is chosen.
                url = null;
                updateView();
            }
        });

        imageviewUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview opens only when a picture is chosen, and it is passed as a
                // one-element list with index 0.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(NewCookPicActivity.this, ImagePagerActivity.class);
                    ArrayList<String> images = new ArrayList<>();
                    images.add(url);
                    intent.putExtra("images", images);
                    intent.putExtra("index", 0); // 可选参数，图片的位置--当前预览第几张图片
                    intent.putExtra("need_download", true); // 可选参数，下载按钮
                    startActivity(intent);
                }
            }
        });
        publicHeadIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    //判断日期控件是否填写，然后图片等的设置，最后提交。
    private void submit() {
        // Both date fields must hold text, which is whatever returnDate set in yyyy-MM-dd form.
        if (!TextUtils.isEmpty(datePicker1.getText().toString()) &&
           !TextUtils.isEmpty(datePicker2.getText().toString())) {
            try {
                //获取日期数值
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = simpleDateFormat.parse(datePicker2.getText().toString());
                Date date2 = simpleDateFormat.parse(datePicker1.getText().toString());
                // Compares milliseconds: if the date shown in datePicker2 is earlier than the one
                // in datePicker1, the user is asked to reset the dates and nothing is sent; equal
                // dates pass.
                if (date1.getTime() < date2.getTime()) {
                    Toast.makeText(this, "开始时间大于结束时间，请重新设置", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ParseException e) {

            }
            // Only with a chosen picture does the compress, upload and post chain start.
            if (TextUtils.isEmpty(url)) {
                T.showShort(this, "请上传您的食谱");
            } else {
                compressedPicture();
            }
         } else {
            T.showShort(this, "请选择食谱时间");
        }
    }


    private void showProgress() {
        // The isShowing guard keeps the dialog from being shown twice, since submitPic and onStart
        // call this while compression may already have shown it.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideProgress() {
        loadingDialog.dismiss();
    }

    private void compressedPicture() {
        //压缩图片
        ArrayList<String> picPaths = new ArrayList<>();
        picPaths.add(url);

        // ScaleThread gets a one-element list and posts the resulting path list back to this
        // Handler as msg.obj; an empty list means compression failed.
        ScaleThread thread = new ScaleThread(getBaseContext(), picPaths, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<String> path = (ArrayList<String>) msg.obj;

                if (path.size() != 0) {
                    // The compressed path replaces url before upload, so the file that is uploaded
                    // is the compressed one.
                    url = path.get(0);
                    submitPic();
                } else {
                    T.showShort(NewCookPicActivity.this, "图片处理失败");
                    hideProgress();
                }
            }
        });
        thread.start();
        showProgress();
    }

    /**
     * Receives UploadRequest's outcome. Only a message with what 275, a non-null JSON body and
     * code "0" leads on to submitContent with target.picture_id, and every other message ends in
     * the failure toast.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 275:
                    JSONObject json = (JSONObject) msg.obj;
                    if (json != null) {
                        String code = json.optString("code");
                        if ("0".equals(code)) {
                            JSONObject dataObject = json.optJSONObject("target");
                            String picId = dataObject.optString("picture_id");
                            submitContent(picId);
                            // This break skips the failure toast below; a null body or any code
                            // other than "0" falls through to it.
                            break;
                        }
                    }
                    hideProgress();
                    T.showShort(NewCookPicActivity.this, "图片提交失败，请检查网络");
                    break;
                default:
                    //图片提交失败
                    hideProgress();
                    T.showShort(NewCookPicActivity.this, "图片提交失败，请检查网络");
                    break;
            }
        }
    };

    private void submitPic() {
        showProgress();
        //上传附件
        UploadRequest pairsUploadRequest = new UploadRequest(handler, Macro.uploadUrl, 200, url, "");
        pairsUploadRequest.uploadRequest();
    }

    private void submitContent(String picId) {

        // optString returns an empty string when picture_id is missing, so a response without an
        // id stops here.
        if (TextUtils.isEmpty(picId)) {
            T.showShort(this, "图片提交失败，请检查网络");
            hideProgress();
            return;
        }
        User user = UserDataManager.getInstance().getUser();
        // Keys and values are paired by position: the account id, both dates as displayed, the
        // picture id and an empty content.
        String[] key = new String[]{"account_id", "begin_date", "end_date", "pic_id", "content"};
        Object[] value = new Object[]{user.account_id, datePicker1.getText().toString(), datePicker2.getText().toString(), picId, ""};
        RequestParams params = Util.buildPostParams(key, value);

        MyAsyncHttpClient.post(this, Macro.setCookPic, params, new MyJsonResponse() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                T.showShort(NewCookPicActivity.this, "提交成功");
                // RESULT_OK tells the calling screen that a new picture was saved.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                T.showShort(NewCookPicActivity.this, "提交失败，请检查网络");
                // On failure the picture is cleared, so the user must pick one again before
                // retrying.
                url = null;
                updateView();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Dismisses the dialog that onStart showed, after either callback has run.
                hideProgress();
            }
        });

    }


    @Override
    public void returnDate(String returnDate,String type) {
        // Any type other than begin or end is ignored.
        if (type.equals("begin")){ //开始时间
            datePicker1.setText(returnDate);
        } else if (type.equals("end")) { //结束时间
            datePicker2.setText(returnDate);
        }
    }

    //显示时间控件
    private void showDatePickerDialog(String type) {
        DatePickerFragment newFragment = new DatePickerFragment();
        // The button type is stored in the fragment so that it comes back with the date in
        // returnDate.
        newFragment.setButtonType(type);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    private void setView() {
        publicHeadTitle.setText("每周食谱");

        loadingDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by touching outside it.
        loadingDialog.setMessage("图片上传中");
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    private void choosePhoto(){
        //是否有在文件读取的权限
        initPermission();
        // initPermission only issues the request, and the picker opens right after it, limited to
        // one photo with a camera option and preview.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    private void initPermission() {
        // On API 23 and above, collects only the storage permissions not yet granted and requests
        // them in one call; on lower versions it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWriteContactsPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadContactsPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> permissions = new ArrayList<String>();
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }




    private void updateView() {
        // The add button and the preview container are never visible together, and url alone
        // decides which one shows.
        if (TextUtils.isEmpty(url)) {
            imageviewAdd.setVisibility(View.VISIBLE);
            rlNewCoursPic.setVisibility(View.GONE);
        } else {
            imageviewAdd.setVisibility(View.GONE);
            rlNewCoursPic.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE) { //添加图片

            if (data != null) {
                ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                // Only the first selected path is used; setPhotoCount(1) limits the selection to
                // one entry.
                url = photos.get(0);
                updateView();
                // Loads the chosen file into the preview with GlideUtil's angled-image helper.
                GlideUtil.showAngleImage(this, url, imageviewUrl);
            }
        }

    }





}
