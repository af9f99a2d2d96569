/*
 * Lets a user file a repair request: pick a topic from a dialog, enter a location and a
 * description, attach up to PIC_SIZE photos, then submit. Topics are fetched for the current
 * school as soon as the screen is created, and the error layout is shown if the fetch fails or
 * returns none. Submitting validates the inputs, then either posts the request with an empty
 * fileIds value, or first runs ScaleThread over the chosen paths. In the second case it uploads
 * the paths ScaleThread hands back, joins the returned file ids with commas, and posts the request
 * with them. mPaths is the one list shared by the photo grid, the picker and preview results, and
 * the upload step.
 */
package com.norvonix.primary.repair_manage;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.PhotoAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.threadpool.ScaleThread;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.repair_manage.adapter.TopicListAdapter;
import com.norvonix.primary.repair_manage.model.TopicItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairNewActivity extends BasicAppCompatActivity {
    /**
     * Null until a topic is tapped in the dialog; commit refuses to continue while it is null, so
     * requestCommit can read topicId from it.
     */
    private TopicItem mCurrentTopic;
    /**
     * Built on the first showTopicDialog call and reused after that; setCurrentTopic dismisses it.
     */
    private AlertDialog dialog;
    /**
     * Stays null until the topic request succeeds; onEnd uses null versus empty to choose between
     * a failure message and a not-configured message.
     */
    private ArrayList<TopicItem> mTopics;

    private ProgressDialog mProgressDialog;

    /**
     * How many more photos may be picked, computed as PIC_SIZE minus mPaths.size(); for example, 6
     * - 4 = 2 lets the picker select two.
     */
    private int pictureSizeLimit;

    /**
     * Photo paths in display order; PhotoAdapter is built over this same list, so each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> mPaths;

    /**
     * Request code sent with the storage permission request.
     */
    public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1;

    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    PhotoAdapter mAdapter;
    @BindView(R.id.edit_location)
    EditText editLocation;
    @BindView(R.id.edit_content)
    EditText editContent;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.text_topic)
    TextView textTopic;
    private int PIC_SIZE = 6;

    private ListView listView_topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repair_new);
        ButterKnife.bind(this);

        initData();
        initView();
    }

    private void initData() {
        mPaths = new ArrayList<>();
        // The topic request starts before initView; its callbacks use layoutProgress, which
        // ButterKnife.bind has already set.
        reqeustTopic();
    }

    private void initView() {
        publicHeadTitle.setText("申请报修");

        mAdapter = new PhotoAdapter(this, mPaths, mOnItemClickListener);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        mProgressDialog = new ProgressDialog(this);
        // The dialog cannot be cancelled, so the user cannot close it while a submit is in
        // progress; code dismisses it on upload failure or when the commit request ends.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("上传中...");
    }

    PhotoAdapter.OnItemClickListener mOnItemClickListener = new PhotoAdapter.OnItemClickListener() {
        @Override
        public void onItemClickListener(int position) {
            // The last adapter position opens the picker; any other position opens a preview of
            // mPaths starting at that index.
            if (position == mAdapter.getItemCount() - 1) {
                choosePhoto();
            } else {
                PhotoPreview.builder().setPhotos(mPaths).setCurrentItem(position).start(RepairNewActivity.this);
            }
        }

        @Override
        public void onDeleteClickListener(int position) {
            // Removing the path also frees a slot, because choosePhoto recomputes pictureSizeLimit
            // from mPaths.size().
            mPaths.remove(position);
            mAdapter.notifyDataSetChanged();
        }
    };

    @OnClick({R.id.public_head_in,R.id.layout_topic, R.id.public_head_back})
    public void onViewClicked(View view) {
        if (Util.isFastDoubleClick())
            return;

        switch (view.getId()) {
            case R.id.public_head_back:
                finish();
                break;

            case R.id.public_head_in:
                commit();
                break;

            case R.id.layout_topic:
                showTopicDialog();
                break;

            default:
                break;
        }
    }

    // commit
    private void commit() {
        // The checks run in order, and only the first failing one is reported; location and
        // content only need to be non-empty here.
        if (mCurrentTopic == null)
            showToast("请选择报修主题");
        else if (editLocation.getText().toString().isEmpty())
            showToast("请输入报修物品的地点");
        else if (editContent.getText().toString().isEmpty())
            showToast("请输入报修物品的具体内容");
        else {
            // With no photos, the upload step is skipped and fileIds is sent as an empty string.
            if (mPaths.isEmpty())
                requestCommit("");
            else
                submitImage();
        }
    }

    private void submitImage() {
        // handleMessage reads msg.obj as the list of paths to upload. The Handler is created on
        // the main thread during a click, so the upload and the commit both start there.
        ScaleThread scaleThread = new ScaleThread(getBaseContext(), mPaths, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                ArrayList<String> path = (ArrayList<String>) msg.obj;
                // A null or empty result falls back to committing without images.
                if (path == null || path.isEmpty())
                    requestCommit("");
                else
                    requestUploadImage(path);
            }
        });
        scaleThread.start();

        // Shown while the background work runs; showProgressDialog skips show if the dialog is
        // already visible, so the later onStart calls do not open it twice.
        showProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless they are RESULT_OK, leaving mPaths as it was.
        if (resultCode == RESULT_OK) {
            //如果是图片选择器返回的
            if (requestCode == 233) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }

                // Each picked path is added only if it is not already present; for example, with
                // mPaths [a, b] and a result [b, c], only c is added and one toast is shown for b.
                if (photos != null) {//判断图片是否重复
                    for (String photo :
                            photos) {
                        if (!mPaths.contains(photo))
                            mPaths.add(photo);
                        else {

                            showToast("重复的图片将不会添加");
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                // Remaining slots after the merge; for example, three paths give 6 - 3 = 3.
                pictureSizeLimit = PIC_SIZE - mPaths.size();
            }
            //如果是图片预览返回的
            else if (requestCode == 666) {
                List<String> photos = null;
                if (data != null) {
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }

                if (photos != null) {
                    // This result replaces mPaths entirely with the returned list; a missing list
                    // leaves mPaths unchanged.
                    mPaths.clear();
                    mPaths.addAll(photos);
                }
                mAdapter.notifyDataSetChanged();

                pictureSizeLimit = PIC_SIZE - mPaths.size();
            }
        }
    }

    // 选择照片
    public void choosePhoto() {
        // Remaining slots are worked out from the current mPaths before the picker opens.
        if (mPaths != null)
            pictureSizeLimit = PIC_SIZE - mPaths.size();
        else
            pictureSizeLimit = PIC_SIZE;
        // requestPermissions returns without waiting for the user's answer, and the picker is
        // started right after.
        initPermission();
        // With six photos already chosen the limit is 0, so a toast is shown instead of the
        // picker.
        if (pictureSizeLimit > 0) {
            // 233 is the request code that onActivityResult matches for picker results.
            PhotoPicker.builder()
                    .setPhotoCount(pictureSizeLimit)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, 233);

        } else
            showToast(getResources().getString(R.string.toast_max_pic));
    }

    private void initPermission() {
        // Below Android 6.0, permissions are granted at install time, so there is nothing to
        // request at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int hasWritePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int hasReadPermission = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE));
        //检查权限
        List<String> permissions = new ArrayList<String>();


        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Only the missing permissions are requested, all in a single call.
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_SOME_FEATURES_PERMISSIONS);
        }

    }


    private void showTopicDialog() {
        // The list and its adapter are built once, from mTopics as it is at the first open.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_repair_topic, null);
            builder.setView(view);
            builder.setCancelable(true);
            listView_topic = (ListView) view.findViewById(R.id.listView);
            // A tap at a row position selects mTopics.get(position), the same list the adapter
            // displays.
            listView_topic.setOnItemClickListener((parent, view1, position, id) -> setCurrentTopic(mTopics.get(position)));
            TopicListAdapter adapter = new TopicListAdapter(mTopics, this);
            listView_topic.setAdapter(adapter);
            dialog = builder.create();
            dialog.show();
            Window window = dialog.getWindow();
            // 设置布局大小
            window.setLayout(Util.dp2px(this, 300), Util.dip2px(this, 400));
        } else {
            dialog.show();
        }
    }

    private void showProgressDialog() {
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();

    }

    private void setCurrentTopic(TopicItem item) {
        // Dismisses the dialog only if it is showing, then stores the selection.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        mCurrentTopic = item;

        // The chosen topic's description is shown in the form's topic row.
        textTopic.setText(item.topicDesc);
    }

    // 获取主题
    private void reqeustTopic() {
        // Only schoolId is added, as a query parameter on Macro.getRepairTopic.
        client.get(this, Macro.getRepairTopic + "?schoolId=" + UserDataManager.getInstance().getCurrentSchoolId(),
                new MyJsonResponse(){
                    @Override
                    public void onMySuccess(JSONObject response) {
                        super.onMySuccess(response);

                        // The list is created on success even when target is missing, so onEnd
                        // then reports no configured topics rather than a failure.
                        mTopics = new ArrayList<TopicItem>();

                        JSONArray target = response.optJSONArray("target");
                        if (target != null) {
                            for (int i = 0; i < target.length(); i++) {
                                JSONObject object = target.optJSONObject(i);
                                // Entries that are not JSON objects are skipped.
                                if (object != null) {
                                    TopicItem item = TopicItem.newItem(object);
                                    mTopics.add(item);
                                }
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        layoutProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onMyFailure(JSONObject response) {
                        super.onMyFailure(response);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        layoutProgress.setVisibility(View.GONE);

                        // After a failure mTopics is still null; after a success with no items it
                        // is empty. Each case gets its own error layout.
                        if (mTopics == null)
                            showErrorLayout("获取维修主题失败，请稍后重试");
                        else if (mTopics.isEmpty())
                            showErrorLayout("还未配置维修主题");
                    }
                });
    }

    ////////////////////////////////////// Network ////////////////////////////////////////

    // 上传图片
    private void requestUploadImage(ArrayList<String> filePath) {
        // Files are keyed images[0], images[1] and so on; index advances only after a successful
        // put, so a missing file leaves no gap. For example, paths [a, missing, c] give
        // images[0]=a and images[1]=c.
        RequestParams params = new RequestParams();
        int index = 0;
        for (String path: filePath) {
            File f = new File(path);
            try {
                params.put("images[" + index + "]", f);
                index++;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        client.post(this, Macro.uploadFiles, params, new MyJsonResponse(){
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // The returned ids go straight into the repair commit, which keeps the same
                // progress dialog showing.
                String imagetIds = parseUploadResult(response);

                requestCommit(imagetIds);
            }

            @Override
            public void onStart() {
                super.onStart();

                showProgressDialog();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);
                // After an upload failure the commit is not sent; the dialog is dismissed here
                // because this request's onEnd does nothing.
                mProgressDialog.dismiss();

                showToast("图片上传失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();
            }
        });
    }

    /**
     * Joins the fileId of each object in target with commas; for example, [{fileId:12},{fileId:7}]
     * gives "12,7". index counts the ids written, not array positions, so a skipped entry never
     * produces a leading comma. optLong gives 0 when fileId is absent.
     */
    private String parseUploadResult(@NonNull JSONObject json) {
        StringBuffer buffer = new StringBuffer();

        JSONArray array = json.optJSONArray("target");
        if (array != null) {
            int index = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    if (index != 0)
                        buffer.append(",");

                    long fileId = object.optLong("fileId");
                    buffer.append(fileId);
                    index++;
                }
            }
        }

        return buffer.toString();
    }

    // 提交请求
    private void requestCommit(String imgIds) {
        // The form fields are read when the commit is sent, after any upload has finished, not
        // when the user tapped submit.
        long schoolId = UserDataManager.getInstance().getCurrentSchoolId();
        String address = editLocation.getText().toString().trim();
        String content = editContent.getText().toString().trim();
        long creatorId = UserDataManager.getInstance().getUser().account_id;

        // key and value are parallel arrays passed together to Util.buildPostParams, so each entry
        // must stay at the same position in both.
        String[] key = new String[] {
                "schoolId",
                "topicId",
                "address",
                "content",
                "creatorId",
                "fileIds"
        };

        Object[] value = new Object[] {
                schoolId,
                mCurrentTopic.topicId,
                address,
                content,
                creatorId,
                imgIds
        };

        RequestParams params = Util.buildPostParams(key, value);
        client.post(this, Macro.repairCommit, params, new MyJsonResponse(){
            @Override
            public void onMySuccess(JSONObject response) {
                super.onMySuccess(response);

                // Success closes the form; RepairListActivity then reloads its list in onResume.
                showToast("申请成功");
                finish();
            }

            @Override
            public void onStart() {
                super.onStart();

                showProgressDialog();
            }

            @Override
            public void onMyFailure(JSONObject response) {
                super.onMyFailure(response);

                showToast("发布申请失败");
            }

            @Override
            public void onEnd() {
                super.onEnd();

                // Dismisses the dialog shown by submitImage or by this request's onStart.
                mProgressDialog.dismiss();
            }
        });
    }
}
