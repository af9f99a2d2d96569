package com.norvonix.primary.common.offline_push;

import com.norvonix.primary.notice.PushNoticeInfo;

public interface PushNoticeListener {
    void setNoticeDataListener(PushNoticeInfo noticeInfo);
}
