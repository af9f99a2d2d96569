// Stand-in for the Umeng share SDK: in-memory share service; a share opens the system share sheet and is kept in lastShared.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class MemorySocialService implements UMSocialService {
    /** The content of the last share (null when only plain text was set), and its platform. */
    public static BaseShareContent lastShared;
    public static SHARE_MEDIA lastPlatform;
    public final Map<SHARE_MEDIA, BaseShareContent> media = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    public String content;
    public UMImage image;
    private SocializeConfig config = new SocializeConfig();
    private final SocializeEntity entity = new SocializeEntity();
    private final List<CallbackConfig.ICallbackListener> listeners = new ArrayList<CallbackConfig.ICallbackListener>();
    private boolean boardOpen;

    /**
     * Stands in for the Umeng share board and platform SDKs: instead of posting to a platform, it
     * opens the Android share sheet with plain text only, so images and SSO handlers set elsewhere
     * are never used. With no platform given, it takes the first configured platform that has
     * media set, else the first configured one, else WEIXIN.
     */
    private void share(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener l) {
        if (platform == null) {
            platform = config.platforms.length > 0 ? config.platforms[0] : SHARE_MEDIA.WEIXIN;
            for (SHARE_MEDIA p : config.platforms) {
                if (media.containsKey(p)) { platform = p; break; }
            }
        }
        BaseShareContent c = media.get(platform);
        lastShared = c;
        lastPlatform = platform;
        if (l != null) l.onStart();
        StringBuilder text = new StringBuilder();
        // Per-platform content sends its text, link and video URL joined by newlines (text A and
        // link B become A and B on separate lines). Without content for the platform, only the
        // plain share text is sent.
        for (String s : c == null ? new String[]{content} : new String[]{c.content, c.targetUrl, c.video == null ? null : c.video.url}) {
            if (s != null) text.append(text.length() > 0 ? "\n" : "").append(s);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        if (c != null && c.title != null) send.putExtra(Intent.EXTRA_SUBJECT, c.title);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        // Reported as status 200 right after the chooser starts, whatever the user picks, while
        // Umeng reports once the platform has answered.
        if (l != null) l.onComplete(platform, 200, entity);
    }

    /**
     * Empty bodies here and below: no entity, user, auth, comment or login call does any work, and
     * no listener passed to them is ever called.
     */
    public void initEntity(Context context, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void getUserInfo(Context context, SocializeListeners.FetchUserListener fetchUserListener) { }
    public void getPlatformInfo(Context context, SHARE_MEDIA share_media, SocializeListeners.UMDataListener umDataListener) { }
    public void getFriends(Context context, SocializeListeners.FetchFriendsListener fetchFriendsListener, SHARE_MEDIA share_media) { }

    public void setShareContent(String s) {
        content = s;
    }

    public void setShareType(ShareType shareType) { }

    public void setShareImage(UMImage umImage) {
        image = umImage;
    }

    public boolean setShareMedia(UMediaObject umediaObject) {
        if (!(umediaObject instanceof BaseShareContent)) return false;
        BaseShareContent c = (BaseShareContent) umediaObject;
        media.put(c.getTargetPlatform(), c);
        return true;
    }

    public void setConfig(SocializeConfig socializeConfig) {
        config = socializeConfig;
    }

    public void setCustomId(String s) { }

    public SocializeConfig getConfig() {
        return config;
    }

    public boolean hasShareImage() {
        return image != null;
    }

    public boolean hasShareContent() {
        return content != null;
    }

    public void follow(Context context, SHARE_MEDIA share_media, SocializeListeners.MulStatusListener mulStatusListener, String... strings) { }

    public void setGlobalConfig(SocializeConfig socializeConfig) {
        config = socializeConfig;
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void setEntityName(String s) { }

    public boolean registerListener(CallbackConfig.ICallbackListener iCallbackListener, int i) throws SocializeException {
        return listeners.add(iCallbackListener);
    }

    public boolean registerListener(CallbackConfig.ICallbackListener iCallbackListener) throws SocializeException {
        return listeners.add(iCallbackListener);
    }

    public boolean unregisterListener(CallbackConfig.ICallbackListener iCallbackListener) {
        return listeners.remove(iCallbackListener);
    }

    public void setAppWebSite(SHARE_MEDIA share_media, String s) { }
    public void setAppWebSite(String s) { }
    public void doOauthVerify(Context context, SHARE_MEDIA share_media, SocializeListeners.UMAuthListener umAuthListener) { }
    public void checkTokenExpired(Context context, SHARE_MEDIA[] share_medias, SocializeListeners.UMDataListener umDataListener) { }
    public void uploadToken(Context context, UMToken umToken, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void getPlatformKeys(Context context, SocializeListeners.UMDataListener umDataListener) { }
    public void deleteOauth(Context context, SHARE_MEDIA share_media, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void postComment(Context context, UMComment umComment, SocializeListeners.MulStatusListener mulStatusListener, SHARE_MEDIA... share_medias) { }
    public void getComments(Context context, SocializeListeners.FetchCommetsListener fetchCommetsListener, long l) { }
    public void openComment(Context context, boolean b) { }
    public void likeChange(Context context, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void postLike(Context context, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void postUnLike(Context context, SocializeListeners.SocializeClientListener socializeClientListener) { }

    public void shareTo(Activity activity, SHARE_MEDIA share_media, String s, byte[] bytes) {
        share(activity, share_media, null);
    }

    public void shareTo(Activity activity, String s, byte[] bytes) { }

    public void postShare(Context context, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        share(context, share_media, snsPostListener);
    }

    public void openShare(Activity activity, boolean b) {
        boardOpen = true;
        share(activity, null, null);
    }

    public void openShare(Activity activity, SocializeListeners.SnsPostListener snsPostListener) {
        boardOpen = true;
        share(activity, null, snsPostListener);
    }

    public void shareSms(Context context) { }
    public void shareEmail(Context context) { }

    public void postShare(Context context, String s, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        share(context, share_media, snsPostListener);
    }

    public void postShareByCustomPlatform(Context context, String s, String s1, UMShareMsg umShareMsg, SocializeListeners.SnsPostListener snsPostListener) { }

    public void directShare(Context context, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        share(context, share_media, snsPostListener);
    }

    public void postShareMulti(Context context, SocializeListeners.MulStatusListener mulStatusListener, SHARE_MEDIA... share_medias) { }

    public void postShareByID(Context context, String s, String s1, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        share(context, share_media, snsPostListener);
    }

    public void dismissShareBoard() {
        boardOpen = false;
    }

    public boolean isOpenShareBoard() {
        return boardOpen;
    }

    public void setShareBoardListener(SocializeListeners.UMShareBoardListener umShareBoardListener) { }
    public void openUserCenter(Context context, int... ints) { }
    public void showLoginDialog(Context context, SocializeListeners.LoginListener loginListener) { }
    public void login(Context context, SnsAccount snsAccount, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void login(Context context, SHARE_MEDIA share_media, SocializeListeners.SocializeClientListener socializeClientListener) { }
    public void loginout(Context context, SocializeListeners.SocializeClientListener socializeClientListener) { }
}
