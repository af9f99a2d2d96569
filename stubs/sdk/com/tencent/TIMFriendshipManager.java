// Stand-in for the Tencent IM SDK: profiles kept in memory (own nick/face, looked up by identifier).
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<String, TIMUserProfile>();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private TIMUserProfile profile(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) profiles.put(id, p = new TIMUserProfile(id));
        return p;
    }

    public void setNickName(String nick, TIMCallBack cb) {
        set(nick, false, cb);
    }

    public void setFaceUrl(String url, TIMCallBack cb) {
        set(url, true, cb);
    }

    private void set(final String value, final boolean face, final TIMCallBack cb) {
        TIMManager.getInstance().post(new Runnable() {
            public void run() {
                String me = TIMManager.getInstance().getLoginUser();
                if (me == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                if (face) profile(me).faceUrl = value == null ? "" : value;
                else profile(me).nickName = value == null ? "" : value;
                cb.onSuccess();
            }
        });
    }

    public void getUsersProfile(final List<String> ids, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        TIMManager.getInstance().post(new Runnable() {
            public void run() {
                List<TIMUserProfile> result = new ArrayList<TIMUserProfile>();
                // Profiles live only in this process: any id, even one never used, yields a
                // profile made on first lookup, whereas the SDK fetches profiles from its server.
                for (String id : ids) result.add(profile(id));
                cb.onSuccess(result);
            }
        });
    }
}
