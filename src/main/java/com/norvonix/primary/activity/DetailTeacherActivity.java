/*
 * Shows the signed-in user's account details from UserDataManager and lets them change their name
 * and avatar. Picking an avatar goes changeHead → PhotoPicker → onActivityResult →
 * ClipImageActivity → onActivityResult, which leaves the cropped file path in pic_path. On
 * confirm, if there is no new picture the profile is posted at once. Otherwise the picture runs
 * ScaleThread → CompressHandler → uploadImage → uploadCallback, and only then reaches upLoadInfo.
 * The server reply to upLoadInfo updates the cached user, saves it with ShareUtil, and pushes any
 * new avatar URL to the IM profile.
 */
package com.norvonix.primary.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.norvonix.primary.common.util.L;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.User;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONObject;

public class DetailTeacherActivity extends BasicAppCompatActivity {
    /**
     * Tag for the log lines written in setImAvatar.
     */
    private String TAG = "DetailTeacherActivity";
    private ImageView head;
    /**
     * Local path of the cropped avatar. It stays null until a crop result arrives, and confirm
     * uses that null check to choose between a direct profile post and the compress-and-upload
     * chain.
     */
    private String pic_path;
    /**
     * Set only by uploadCallback from the upload response, so it is non-null only after an image
     * upload; upLoadInfo then copies it into the user and the IM profile.
     */
    private String headurl;
    private EditText mEditName;
    private ProgressDialog mProgress;

    /**
     * Request code passed to requestPermissions in initPermission.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_accountinfo);
        initView();



    }


    public void initView() {
        super.initLayout("账号信息",true,false,"发布通知");
        ImageView mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        head = (ImageView) findViewById(R.id.accoutinfo_pic_info);
        mBtnBack.setOnClickListener(view -> {
            finish();
        });
        head.setOnClickListener(view -> {
            changeHead();
        });
        mEditName = (EditText) findViewById(R.id.accoutinfo_pic_name);


        TextView account = (TextView) findViewById(R.id.accoutinfo_account_value);
        TextView school = (TextView) findViewById(R.id.accoutinfo_school_value);
        TextView classinfo = (TextView) findViewById(R.id.accoutinfo_class_value);
        // The user, school and class must already be loaded in UserDataManager, since their fields
        // are read below without checks.
        User user = UserDataManager.getInstance().getUser();
        School schoolobj = UserDataManager.getInstance().getSchool();
        ClassItem classObj = UserDataManager.getInstance().getClassiterm();


        GlideUtil.showImage(this, user.picture_url, head);
        mEditName.setText(user.name);
        TextView position = (TextView) findViewById(R.id.accoutinfo_sex_value);
        // App types 1 and 2 hide the class row and show the user's position; type 3 keeps the
        // class row and shows the fixed 家长 label; any other type leaves the position text as laid
        // out.
        if (UserDataManager.getInstance().getAppType() == 2) {
            position.setText(UserDataManager.getInstance().getUser().getPosition());

            findViewById(R.id.accoutinfo_class).setVisibility(View.GONE);
        } else if (UserDataManager.getInstance().getAppType() == 1) {
            findViewById(R.id.accoutinfo_class).setVisibility(View.GONE);
            position.setText(UserDataManager.getInstance().getUser().getPosition());
        } else if (UserDataManager.getInstance().getAppType() == 3) {

            position.setText("家长");
        }


        account.setText(user.account_no);
        school.setText(schoolobj.school_name);
        classinfo.setText(classObj.class_name);


        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(view -> {
            confirm();
        });
        // One dialog is shared by the upload and the profile post. It is not cancelable, so the
        // user cannot dismiss it while a request is running.
        mProgress = new ProgressDialog(this);
        mProgress.setCancelable(false);
        mProgress.setMessage("上传中...");

    }

    /**
     * Returns false and shows a toast when the trimmed name is empty, e.g. "   " becomes "" and is
     * rejected.
     */
    private boolean checkInfo() {
        boolean flag = true;
        String name = mEditName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast("请输入姓名");
            flag = false;
        }

        return flag;
    }

    private void confirm() {
        if (checkInfo()) {
            // With no new picture, the user's existing picture_id is sent so the avatar stays as
            // it is.
            if (pic_path == null) {
                User user = UserDataManager.getInstance().getUser();
                String name = mEditName.getText().toString().trim();
                upLoadInfo(name, user.picture_id);
            } else {
                // Compression runs on a background thread; the chain continues in
                // CompressHandler.handleMessage.
                compressedPicture( pic_path );

            }
        }
    }

    /**
     * 上传修改信息
     */
    private void upLoadInfo(@NonNull String name, long picId) {
        // Gender string to code: 男 gives 1, 女 gives 0, anything else keeps 2.
        User user = UserDataManager.getInstance().getUser();
        int sex = 2;
        if( user.gender .equals( "男") ){
            sex = 1;
        }
        else if (user.gender .equals( "女" ) ){
            sex = 0;
        }


        /**
         * 拼凑数据
         */
        String[] key;
        Object[] value;

        // An id of 0 means there is no picture to attach, so picture_id is left out of the post.
        // This happens when uploadCallback finds no target object or the cached user has id 0.
        if (picId == 0) {
            key = new String[]{"account_id", "type", "name", "sex"};
            value = new Object[]{user.account_id, 1, name, sex};

        } else {
            key = new String[]{"account_id", "picture_id", "type", "name", "sex"};
            value = new Object[]{user.account_id, picId, 1, name, sex};
        }

        RequestParams params = Util.buildPostParams(key, value);
        client.post( this, Macro.modifySelfAccountUrl, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                // Only after a new image upload; on a name-only edit picture_url keeps its old
                // value.
                if (headurl != null) {
                    user.picture_url = headurl;
                    setImAvatar(headurl);
                }
                user.name = name;

                try {
                    // The updated user is persisted under "userinfo". An IOException is only
                    // printed, and the toast and finish still follow.
                    ShareUtil.getInstance().saveObject("userinfo", user);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                showToast("修改个人信息成功");
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();
                // On the picture path, uploadImage's onStart has already shown the dialog, hence
                // the isShowing guard.
                if (!mProgress.isShowing()) {
                    mProgress.show();
                }
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // On the picture path this is the dismiss for the whole chain, because
                // uploadImage's onEnd leaves the dialog open.
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }

            }
        });
    }


    /**
     * The permission request is asynchronous, so the picker opens straight away without waiting
     * for the user's answer.
     */
    public void changeHead() {
        initPermission();
        // Request code 233 is what onActivityResult matches to recognize the picker's result.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setShowGif(true)
                .setPreviewEnabled(true)
                .start(this, 233);
    }



    /**
     * 请求权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initPermission() {
        // Runtime permission checks exist only from Android M onward; below that, the installed
        // permissions apply.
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


            // Only the permissions still missing are requested, and nothing is requested when both
            // are granted.
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == 233)) {
            ArrayList<String> path = data.getStringArrayListExtra( "SELECTED_PHOTOS" );
            // A successful result with no selected photo shows a toast and does not open the
            // cropper.
            if( path == null || path.isEmpty() ){
                Toast.makeText( this , "请选择头像上传" , Toast.LENGTH_SHORT ).show();
            }else {
                // Only the first photo is used, which matches setPhotoCount(1).
                String pickedPath = path.get( 0 );
                Intent intent = new Intent( this , ClipImageActivity.class );
                intent.putExtra( "path" , pickedPath );
                startActivityForResult( intent , Constants.REQUEST_CLIP );
            }

        }
        // The crop result is handled whatever resultCode is, but only when it returns an Intent.
        if ( requestCode == Constants.REQUEST_CLIP ) {
            if (data != null) {
                Bundle extras = data.getExtras();
                pic_path = extras.getString( "path" );

                if( pic_path != null ){
                    // Glide is given the path before the prefix is removed.
                    GlideUtil.showImage( this , pic_path ,  head );
                    if (pic_path != null && pic_path.startsWith("file://")) {
                        pic_path = pic_path.substring(7, pic_path.length());
                    }

                }
            }
        }





    }

    /**
     * Wraps the single path in a list because ScaleThread takes a list of paths.
     */
    private void compressedPicture(String pic_path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(pic_path);
        // The handler is built here on the main thread, so its handleMessage runs on the UI
        // thread.
        ScaleThread thread = new ScaleThread(getBaseContext(), paths, new CompressHandler(this));
        thread.start();
    }


    /**
     * Static and holding only a weak reference, so a pending compression does not keep a closed
     * activity in memory.
     */
    private static class CompressHandler extends Handler {
        private WeakReference<DetailTeacherActivity> reference;

        CompressHandler(DetailTeacherActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DetailTeacherActivity activity = reference.get();
            // Results that arrive after the activity is gone or finishing are dropped.
            if (activity == null || activity.isFinishing()) return;

            ArrayList<String> path = (ArrayList<String>) msg.obj;
            // msg.obj is read as the list of compressed paths; an empty list is treated as a
            // failed compression.
            if (path.size() == 0) {
                activity.showToast("图片处理失败");
                return;
            }

            String url = path.get(0);
            activity.uploadImage(url);
        }
    }


    /**
     * 上传压缩后的头像图片
     */
    private void uploadImage(String path) {
        // Sends the compressed file as the multipart part "file".
        RequestParams params = new RequestParams();
        File file = new File(path);
        try {
            params.put("file", file);

            client.post(this, Macro.uploadUrl, params, new MyJsonResponse() {
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    // The id and headurl come from the response; if the target object is missing
                    // the id is 0, and upLoadInfo then omits picture_id.
                    long imageId = uploadCallback(response);
                    String name = mEditName.getText().toString().trim();
                    upLoadInfo(name, imageId);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    mProgress.show();
                }

                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    showToast("图片上传失败");
                    // Dismissed here because this callback's onEnd does nothing with the dialog.
                    mProgress.dismiss();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads target.picture_id and target.picture_url from the response. optLong gives 0 when
     * picture_id is absent, and 0 is also returned when there is no target object.
     */
    private long uploadCallback(JSONObject json) {
        if (json != null) {
            JSONObject data = json.optJSONObject("target");
            if (data != null) {
                long pictureId = data.optLong("picture_id");
                headurl = data.optString("picture_url");
                return pictureId;
            }
        }
        return 0;
    }

    /**
     * Pushes the new avatar URL to the IM profile; success and failure are only logged.
     */
    private void setImAvatar(String headurl){
        //设置自己的头像
        TIMFriendshipManager.getInstance().setFaceUrl(headurl, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                L.e(TAG, "setFaceUrl failed: " + code + " desc" + desc );
            }

            @Override
            public void onSuccess() {
                L.d(TAG, "setFaceUrl succ");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start and end are paired across onResume and onPause under the same
        // page name.
        MobclickAgent.onPageStart("我的账号");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的账号");
        MobclickAgent.onPause(this);
    }

}
