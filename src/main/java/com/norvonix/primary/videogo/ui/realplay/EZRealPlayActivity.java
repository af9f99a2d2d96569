package com.norvonix.primary.videogo.ui.realplay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.model.OlVideoItem;
import com.norvonix.primary.videogo.OnlineVideoData;
import com.videogo.openapi.bean.EZCameraInfo;

import org.greenrobot.eventbus.EventBus;

/** Live view of one camera: the sticky OnlineVideoData list and the extra "position" in it. */
public class EZRealPlayActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_video);
        OnlineVideoData data = EventBus.getDefault().getStickyEvent(OnlineVideoData.class);
        int position = getIntent().getIntExtra("position", -1);
        OlVideoItem item = data != null && position >= 0 && position < data.getCount() ? data.getOlVideoItem(position) : null;
        EZCameraInfo camera = item == null ? null : item.getCameraInfo();
        initLayout(camera == null ? pageTitle : camera.getCameraName(), true, false, "");
        ((TextView) findViewById(R.id.ez_video_info)).setText(camera == null ? getString(R.string.ez_no_camera)
                : item.getVideoLoc() + "\n" + camera.getDeviceSerial() + " / " + camera.getCameraNo());
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
