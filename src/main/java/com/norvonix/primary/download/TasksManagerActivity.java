/*
 * Shows the download task list in a RecyclerView driven by TaskItemAdapter, with a header bar and
 * an empty-state panel. On create it binds views, builds the adapter with two callbacks, asks
 * TasksManager to bind the download service, then registers a FileDownloader connect listener
 * whose connect and disconnect events both post a full adapter refresh onto the UI thread. On
 * destroy the listener is removed, TasksManager drops its view holders and the adapter is nulled,
 * so any refresh that arrives later does nothing.
 */
package com.norvonix.primary.download;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.activity.video.VideoActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.file.FileUtil;
import com.norvonix.primary.common.util.T;

import java.util.ArrayList;

public class TasksManagerActivity extends BasicAppCompatActivity {

    @BindView(R.id.public_head_back)
    ImageView publicHeadBack;
    @BindView(R.id.public_head_title)
    TextView publicHeadTitle;
    @BindView(R.id.public_head_in)
    TextView publicHeadIn;
    @BindView(R.id.layout_nothing)
    LinearLayout layoutInfoError;
    @BindView(R.id.text_msg_error)
    TextView textMsgError;
    private TaskItemAdapter adapter;
    /**
     * Kept as a field so the same instance can be removed before a replacement is added and again
     * in onDestroy.
     */
    FileDownloadConnectListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_manager);
        // Must run before initView, which writes to the bound header and empty-state views.
        ButterKnife.bind(this);
        this.initView();
        // The service is bound before the listener is registered; the listener then refreshes the
        // list once the connection state changes.
        TasksManager.getImpl().bindService();
        this.registerServiceConnectionListener();
    }

    private void initView() {
        textMsgError.setText("没有数据");
        // pageTitle is not declared here, so it comes from BasicAppCompatActivity.
        publicHeadTitle.setText(pageTitle);
        publicHeadIn.setVisibility(View.GONE);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The first callback receives a Boolean telling whether the list has rows and toggles the
        // empty-state panel; the second receives a file path or null when a finished item is
        // opened.
        recyclerView.setAdapter(adapter = new TaskItemAdapter(this, new TaskItemAdapter.CallBack() {
            @Override
            public void doNext(Object hasData) {
                // Unboxing cast: a null or non-Boolean argument would throw here.
                boolean hasDataFlag = (boolean) hasData;
                if (hasDataFlag) {
                    layoutInfoError.setVisibility(View.GONE);
                } else {
                    layoutInfoError.setVisibility(View.VISIBLE);
                }
            }
        }, new TaskItemAdapter.CallBack() {
            @Override
            public void doNext(Object hasData) {
                // A null path is the adapter's signal that the file is gone, so the user is told
                // to download it again.
                if (hasData != null){
                    String url = (String) hasData;
                    // MP4 files open in VideoActivity, images open in the pager at index 0 as a
                    // one-item list; any other type is ignored.
                    if (FileUtil.isMp4(url))  {
                        startActivity(new Intent(TasksManagerActivity.this, VideoActivity.class).putExtra("url", url));
                    }else if(FileUtil.isImage(url)) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(url);
                        ImagePagerActivity.start(TasksManagerActivity.this, paths, 0, false);
                    }
                }else {
                    T.showShort(TasksManagerActivity.this,"文件不存在，请重新下载");
                }
            }
        }));

    }

    private void registerServiceConnectionListener() {
        // Removing the old listener first keeps repeated registration from leaving duplicate
        // listeners attached.
        if (listener != null) {
            FileDownloader.getImpl().removeServiceConnectListener(listener);
        }
        listener = new FileDownloadConnectListener() {

            @Override
            public void connected() {
                TasksManagerActivity.this.postNotifyDataChanged();
            }

            @Override
            public void disconnected() {
                TasksManagerActivity.this.postNotifyDataChanged();
            }
        };
        FileDownloader.getImpl().addServiceConnectListener(listener);
    }

    private void unregisterServiceConnectionListener() {
        FileDownloader.getImpl().removeServiceConnectListener(listener);
        listener = null;
    }

    /**
     * The adapter is checked both before posting and inside the Runnable, because onDestroy may
     * null it between the two.
     */
    public void postNotifyDataChanged() {
        if (adapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops connection events from posting refreshes while the adapter is
        // being torn down.
        this.unregisterServiceConnectionListener();
        TasksManager.getImpl().removeAllViewHolder();
        adapter = null;
        super.onDestroy();
    }

    @OnClick(R.id.public_head_back)
    public void onViewClicked() {
        finish();
    }

}
