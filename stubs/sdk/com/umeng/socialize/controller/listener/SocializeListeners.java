// Stand-in for the Umeng share SDK: listener types of the share service.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
    }

    /**
     * These interfaces declare no methods in this stub, unlike Umeng's, which each declare their
     * callbacks.
     */
    public interface SocializeClientListener {
    }

    public interface FetchUserListener {
    }

    public interface UMDataListener {
    }

    public interface FetchFriendsListener {
    }

    public interface MulStatusListener {
    }

    public interface UMAuthListener {
    }

    public interface FetchCommetsListener {
    }

    public interface UMShareBoardListener {
    }

    public interface LoginListener {
    }
}
