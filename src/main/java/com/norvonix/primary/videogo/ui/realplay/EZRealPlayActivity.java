package com.norvonix.primary.videogo.ui.realplay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.ListOnlineVideoActivity;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.OlVideoItem;
import com.norvonix.primary.videogo.OnlineVideoData;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Live view of one camera: the sticky OnlineVideoData list and the extra "position", which ListOnlineVideoActivity
 * counts among the cameras open now (a manager's list is not filtered).
 */
public class EZRealPlayActivity extends BasicAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_video);
        OnlineVideoData data = EventBus.getDefault().getStickyEvent(OnlineVideoData.class);
        int position = getIntent().getIntExtra("position", -1);
        List<OlVideoItem> open = data == null ? new ArrayList<OlVideoItem>() : openNow(data.getOlViedoItemList());
        OlVideoItem item = position >= 0 && position < open.size() ? open.get(position) : null;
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

    /** The cameras open now by ListOnlineVideoActivity's own rule (a manager, who has no time, sees all), in list order. */
    private static List<OlVideoItem> openNow(List<OlVideoItem> all) {
        String now = UserDataManager.getInstance().getAppType() == 1 ? null : Util.formatDate(new Date(), "HH:mm");
        List<OlVideoItem> open = new ArrayList<OlVideoItem>();
        for (OlVideoItem item : all) {
            if (ListOnlineVideoActivity.validateConfig(item.getConfig(), now)) open.add(item);
        }
        return open;
    }
}
