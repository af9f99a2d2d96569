/*
 * Collects a category, title, text and pictures, then publishes them in one or two requests.
 * publish checks the form and uploads any pictures to get their file ids. submit then posts the
 * form with those ids joined by commas. The progress view doubles as the busy flag, so taps on the
 * publish button are ignored until a request ends. Pictures come from PhotoPicker and are added in
 * onActivityResult, capped at PIC_MAX and without duplicates.
 */
package com.norvonix.primary.xrichtext;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.PhotoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.homework_evaluation.HomeworkCategory;
import com.norvonix.primary.homework_evaluation.HomeworkCategoryData;
import com.norvonix.primary.manager.UserDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * Publishes a post (category, title, text, up to 9 pictures) into a category of the web modules.
 * In: extra "category" (HomeworkCategoryData, the categories the user may publish to) and
 * "isclass" (post to the current class). Pictures go to Macro.uploadFiles first; the post goes to
 * Macro.catcontent. Ends with RESULT_OK once published.
 */
public class EditPage extends BasicAppCompatActivity {
    /** Int extra: the longest video (seconds) ActivityVideoTrimmer lets a post keep. */
    public static final String ARG_VIDEO_SIZE = "ARG_VIDEO_SIZE";
    private static final int PIC_MAX = 9;

    /**
     * Local file paths of the chosen pictures, shared with PhotoAdapter, so each change must be
     * followed by notifyDataSetChanged.
     */
    private final ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Kept in the same order as the spinner's names, so the spinner position picks the category.
     */
    private final ArrayList<HomeworkCategory> mCategories = new ArrayList<>();
    private Spinner mCategory;
    private EditText mTitle;
    private EditText mContent;
    private View mProgress;
    private PhotoAdapter mPhotoAdapter;
    private boolean mIsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_page);
        initLayout("发布", true, true, "发布");
        mIsClass = getIntent().getBooleanExtra("isclass", false);
        HomeworkCategoryData data = (HomeworkCategoryData) getIntent().getSerializableExtra("category");
        ArrayList<String> names = new ArrayList<>();
        if (data != null) {
            for (HomeworkCategory c : data.getAllList()) {
                mCategories.add(c);
                names.add(c.getName());
            }
        }
        mCategory = (Spinner) findViewById(R.id.edit_page_category);
        mCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        mTitle = (EditText) findViewById(R.id.edit_page_title);
        mContent = (EditText) findViewById(R.id.edit_page_content);
        mProgress = findViewById(R.id.edit_page_progress);
        RecyclerView photos = (RecyclerView) findViewById(R.id.edit_page_photos);
        mPhotoAdapter = new PhotoAdapter(this, mPaths, new PhotoAdapter.OnItemClickListener() {
            @Override
            public void onDeleteClickListener(int position) {
                mPaths.remove(position);
                mPhotoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClickListener(int position) {
                // A click at the index equal to the picture count, just past the last picture,
                // opens the picker, asking only for the free slots: with 4 pictures held it allows
                // 5.
                if (position == mPaths.size() && mPaths.size() < PIC_MAX) {
                    PhotoPicker.builder().setPhotoCount(PIC_MAX - mPaths.size()).setShowCamera(true)
                            .start(EditPage.this, PhotoPicker.REQUEST_CODE);
                }
            }
        });
        photos.setLayoutManager(new GridLayoutManager(this, 3));
        photos.setAdapter(mPhotoAdapter);
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.public_head_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests and cancelled picks are ignored.
        if (requestCode == PhotoPicker.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> picked = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            if (picked != null) {
                for (String p : picked) {
                    // The picker count is already limited, but this check also drops paths already
                    // held; with 7 pictures held and 3 new ones, only 2 are kept.
                    if (mPaths.size() < PIC_MAX && !mPaths.contains(p)) {
                        mPaths.add(p);
                    }
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    private void publish() {
        // A visible progress view means a request is still running.
        if (mProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mCategories.isEmpty()) {
            showToast("没有可发布的分类");
            return;
        }
        if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
            showToast("请填写标题");
            return;
        }
        // A post needs text or at least one picture, while a title is always required.
        if (TextUtils.isEmpty(mContent.getText().toString().trim()) && mPaths.isEmpty()) {
            showToast("请填写内容或添加图片");
            return;
        }
        mProgress.setVisibility(View.VISIBLE);
        if (mPaths.isEmpty()) {
            submit("");
            return;
        }
        RequestParams params = new RequestParams();
        int i = 0;
        for (String path : mPaths) {
            try {
                // The index counts only files that opened, so the keys stay gapless: with paths a,
                // b and c where b is missing, a goes to images[0] and c to images[1].
                params.put("images[" + i + "]", new File(path));
                i++;
            } catch (FileNotFoundException e) {
                // a picture deleted since it was picked is left out
            }
        }
        client.post(this, Macro.uploadFiles, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                StringBuilder ids = new StringBuilder();
                // Each entry's fileId is joined with commas, for example 101,102; an empty or
                // missing array submits an empty list, just as a post with no pictures does.
                JSONArray target = response.optJSONArray("target");
                for (int k = 0; target != null && k < target.length(); k++) {
                    JSONObject file = target.optJSONObject(k);
                    if (file != null) {
                        ids.append(ids.length() == 0 ? "" : ",").append(file.optLong("fileId"));
                    }
                }
                submit(ids.toString());
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // Only the failure path hides the progress here; on success, submit takes over and
                // hides it when its own request ends.
                mProgress.setVisibility(View.GONE);
                showToast("图片上传失败");
            }
        });
    }

    private void submit(String fileIds) {
        UserDataManager user = UserDataManager.getInstance();
        // A student id is sent only for app type 3 with a student item that has an id; every other
        // case sends 0.
        long studentId = user.getAppType() == 3 && user.getStudentiterm() != null && user.getStudentiterm().student_id != null
                ? user.getStudentiterm().student_id : 0L;
        String[] key = {"catId", "title", "content", "fileIds", "accountId", "schoolId", "classId", "studentId"};
        // The values line up with the keys above by index; classId is the current class only for a
        // class post, and 0 otherwise.
        Object[] value = {mCategories.get(mCategory.getSelectedItemPosition()).getId(), mTitle.getText().toString().trim(),
                mContent.getText().toString().trim(), fileIds, user.getUser().account_id, user.getCurrentSchoolId(),
                mIsClass ? user.getCurrentClassid() : 0L, studentId};
        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.catcontent, params, new MyJsonResponse() {
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);
                showToast("发布成功");
                // Tells the caller that a post was published before this screen closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                showToast("发布失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Hiding the progress lets publish run again, so a failed post can be retried.
                mProgress.setVisibility(View.GONE);
            }
        });
    }
}
