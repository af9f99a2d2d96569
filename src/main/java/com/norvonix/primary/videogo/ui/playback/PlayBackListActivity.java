package com.norvonix.primary.videogo.ui.playback;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.videogo.openapi.bean.EZCameraInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Recordings of one camera (extra com.videogo.EXTRA_CAMERA_INFO) on one day (extra "queryDate"). */
public class PlayBackListActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_video);
        EZCameraInfo camera = getIntent().getParcelableExtra("com.videogo.EXTRA_CAMERA_INFO");
        Date day = (Date) getIntent().getSerializableExtra("queryDate");
        initLayout(camera == null ? "" : camera.getCameraName(), true, false, "");
        ((TextView) findViewById(R.id.ez_video_info)).setText(camera == null ? getString(R.string.ez_no_camera)
                : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day == null ? new Date() : day)
                + "\n" + camera.getDeviceSerial() + " / " + camera.getCameraNo());
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
