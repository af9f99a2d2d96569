package com.norvonix.primary.video_record;

import com.norvonix.primary.activity.video.VideoRecordActivity;

/**
 * The camera recorder under the name its callers start (RecordActivity, NewLeaveActivity): all of
 * it is activity.video.VideoRecordActivity, which returns RESULT_OK with "video_path" and "pic_path".
 */
public class CustomRecordActivity extends VideoRecordActivity {
}
