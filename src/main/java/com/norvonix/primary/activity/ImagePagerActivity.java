/*
 * Shows a list of image paths in a swipeable pager, starting at a chosen page, with an optional
 * button that queues the current image for download. start() packs the list, the start index and
 * the download flag into an Intent. onCreate reads them back, lets a saved position override the
 * index, and then builds the pager. The back arrow, the back key and the adapter's close callback
 * each set result code 11 before finishing.
 */
package com.norvonix.primary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.PageAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.download.TasksManager;

import java.util.ArrayList;

public class ImagePagerActivity extends BasicAppCompatActivity implements PageAdapter.OnClickFinishActivityListener {
    public static final String KEY_IMAGE_LIST = "images";
    public static final String KEY_SELECT_IMAGE_LIST = "select_images";
    public static final String KEY_IMAGE_INDEX = "index";
    public static final String KEY_NEED_DOWNLOAD = "need_download";
    /**
     * 原始图片路径数组
     */
    private ArrayList<String> mImages;

    private ImageView mBtnBack;

    /**
     * When true, initView wires up and shows the floating download button; when false, mFab stays
     * null and the button keeps its layout visibility.
     */
    private boolean isDownload;

    private FloatingActionButton mFab;

    /**
     * images is sent as a Serializable extra and cast back in initData. index is the page to open
     * first.
     */
    public static void start(Context context, ArrayList<String> images, int index, boolean need_download) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(KEY_IMAGE_LIST, images);
        intent.putExtra(KEY_IMAGE_INDEX, index);
        intent.putExtra(KEY_NEED_DOWNLOAD, need_download);
        context.startActivity(intent);
    }

    private int index;

    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        initData();
        // A restored position takes precedence over the index from the Intent, so the page kept
        // across a rotation is the one that reopens.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(STATE_POSITION, index);
        }
        initView();
    }

    private void initData() {
        // getExtras() is dereferenced directly, so the activity must be launched with extras, as
        // start() does. A missing index falls back to page 0.
        mImages = (ArrayList<String>) getIntent().getExtras().get(KEY_IMAGE_LIST);
        index = getIntent().getExtras().getInt(KEY_IMAGE_INDEX, 0);
        isDownload = getIntent().getBooleanExtra(KEY_NEED_DOWNLOAD, false);
    }

    private void initView() {
        super.initLayout("照片详情", true, false, "历史课程");
        mBtnBack = (ImageView) findViewById(R.id.public_head_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(11);
                finish();
            }
        });
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PageAdapter(this, mImages));
        pager.setCurrentItem(index);
        if (isDownload) {
            mFab = (FloatingActionButton) findViewById(R.id.pager_btn);
            mFab.setOnClickListener(mOnClickListener);
            mFab.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Works from the page currently visible, not from the page opened at start. replace()
            // changes every "/s/" in the path, so ".../s/a.jpg" becomes ".../b/a.jpg" before the
            // task is added. The toast then shows the download image file location from FileUtil.
            int positon = pager.getCurrentItem();
            String path = mImages.get(positon);
            path = path.replace("/s/", "/b/");
            TasksManager.getImpl().addTask(path, true);
            Toast.makeText(ImagePagerActivity.this, String.valueOf(FileUtil.getDownloadImageFile(ImagePagerActivity.this)), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current page under STATE_POSITION. The base class's save is left out: its
        // killtag would make the restore end the app.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onBackPressed() {
        setResult(11);
        finish();
    }

    @Override
    public void onClose() {
        setResult(11);
        finish();
    }

}
