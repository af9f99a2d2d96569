/*
 * Implements Umeng's UMSocialService by forwarding every call, unchanged, to one UMSocialService
 * obtained from UMServiceFactory with the descriptor "com.umeng.share". No method adds logic, so
 * the arguments, return values and any SocializeException are exactly those of the delegate.
 * Subclasses inherit the whole interface and build share helpers on top of the inherited setters
 * and getConfig(). Setup calls such as setShareContent, setShareMedia and setConfig, and actions
 * such as openShare or postShare, all reach this same delegate. Whatever the delegate keeps from
 * earlier setup is therefore in place for later share calls on the same object.
 */
package com.norvonix.primary.service.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.CallbackConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareType;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMComment;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.UMToken;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

/**
 * Description: 转发代理服务
 */
public class ForwardShareService implements UMSocialService {
    /**
     * Created once per instance during construction, before any subclass constructor body runs, so
     * subclasses can call getConfig() and the setters from their own constructors onward. Every
     * override below reads this field and none reassigns it, so one object always talks to one
     * delegate.
     */
    private UMSocialService umSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Passes the context and listener straight through; any callback comes from the delegate, not
     * from this class.
     */
    @Override
    public void initEntity(Context context, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.initEntity(context, socializeClientListener);
    }

    @Override
    public void getUserInfo(Context context, SocializeListeners.FetchUserListener fetchUserListener) {
        umSocialService.getUserInfo(context, fetchUserListener);
    }

    @Override
    public void getPlatformInfo(Context context, SHARE_MEDIA share_media, SocializeListeners.UMDataListener umDataListener) {
        umSocialService.getPlatformInfo(context, share_media, umDataListener);
    }

    @Override
    public void getFriends(Context context, SocializeListeners.FetchFriendsListener fetchFriendsListener, SHARE_MEDIA share_media) {
        umSocialService.getFriends(context, fetchFriendsListener, share_media);
    }

    @Override
    public void setShareContent(String s) {
        umSocialService.setShareContent(s);
    }

    @Override
    public void setShareType(ShareType shareType) {
        umSocialService.setShareType(shareType);
    }

    @Override
    public void setShareImage(UMImage umImage) {
        umSocialService.setShareImage(umImage);
    }

    /**
     * Returns the delegate's boolean unchanged, so whatever result the delegate reports reaches
     * the caller. SocialShareService's helpers call this four times per share, once per platform
     * content object, without reading the result.
     */
    @Override
    public boolean setShareMedia(UMediaObject umediaObject) {
        return umSocialService.setShareMedia(umediaObject);
    }

    @Override
    public void setConfig(SocializeConfig socializeConfig) {
        umSocialService.setConfig(socializeConfig);
    }

    @Override
    public void setCustomId(String s) {
        umSocialService.setCustomId(s);
    }

    /**
     * SocialShareService uses this to install SSO handlers and set the platform list. This class
     * stores no config of its own, so those changes land on whatever object the delegate returns
     * here.
     */
    @Override
    public SocializeConfig getConfig() {
        return umSocialService.getConfig();
    }

    @Override
    public boolean hasShareImage() {
        return umSocialService.hasShareImage();
    }

    @Override
    public boolean hasShareContent() {
        return umSocialService.hasShareContent();
    }

    /**
     * The varargs array is handed on as one array, so a call with no ids passes an empty array,
     * not null.
     */
    @Override
    public void follow(Context context, SHARE_MEDIA share_media, SocializeListeners.MulStatusListener mulStatusListener, String... strings) {
        umSocialService.follow(context, share_media, mulStatusListener, strings);
    }

    @Override
    public void setGlobalConfig(SocializeConfig socializeConfig) {
        umSocialService.setGlobalConfig(socializeConfig);
    }

    @Override
    public SocializeEntity getEntity() {
        return umSocialService.getEntity();
    }

    @Override
    public void setEntityName(String s) {
        umSocialService.setEntityName(s);
    }

    /**
     * Both registerListener overloads let SocializeException propagate to the caller; nothing here
     * catches or wraps it. The int is passed on without any range check.
     */
    @Override
    public boolean registerListener(CallbackConfig.ICallbackListener iCallbackListener, int i) throws SocializeException {
        return umSocialService.registerListener(iCallbackListener, i);
    }

    @Override
    public boolean registerListener(CallbackConfig.ICallbackListener iCallbackListener) throws SocializeException {
        return umSocialService.registerListener(iCallbackListener);
    }

    @Override
    public boolean unregisterListener(CallbackConfig.ICallbackListener iCallbackListener) {
        return umSocialService.unregisterListener(iCallbackListener);
    }

    /**
     * Two overloads: this one takes a platform along with the string, the next takes only the
     * string. Each forwards to the matching delegate overload.
     */
    @Override
    public void setAppWebSite(SHARE_MEDIA share_media, String s) {
        umSocialService.setAppWebSite(share_media, s);
    }

    @Override
    public void setAppWebSite(String s) {
        umSocialService.setAppWebSite(s);
    }

    @Override
    public void doOauthVerify(Context context, SHARE_MEDIA share_media, SocializeListeners.UMAuthListener umAuthListener) {
        umSocialService.doOauthVerify(context, share_media, umAuthListener);
    }

    @Override
    public void checkTokenExpired(Context context, SHARE_MEDIA[] share_medias, SocializeListeners.UMDataListener umDataListener) {
        umSocialService.checkTokenExpired(context, share_medias, umDataListener);
    }

    @Override
    public void uploadToken(Context context, UMToken umToken, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.uploadToken(context, umToken, socializeClientListener);
    }

    @Override
    public void getPlatformKeys(Context context, SocializeListeners.UMDataListener umDataListener) {
        umSocialService.getPlatformKeys(context, umDataListener);
    }

    @Override
    public void deleteOauth(Context context, SHARE_MEDIA share_media, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.deleteOauth(context, share_media, socializeClientListener);
    }

    /**
     * share_medias is forwarded as the same array, so a call naming no platforms passes an empty
     * array and the delegate decides what that means.
     */
    @Override
    public void postComment(Context context, UMComment umComment, SocializeListeners.MulStatusListener mulStatusListener, SHARE_MEDIA... share_medias) {
        umSocialService.postComment(context, umComment, mulStatusListener, share_medias);
    }

    @Override
    public void getComments(Context context, SocializeListeners.FetchCommetsListener fetchCommetsListener, long l) {
        umSocialService.getComments(context, fetchCommetsListener, l);
    }

    @Override
    public void openComment(Context context, boolean b) {
        umSocialService.openComment(context, b);
    }

    @Override
    public void likeChange(Context context, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.likeChange(context, socializeClientListener);
    }

    @Override
    public void postLike(Context context, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.postLike(context, socializeClientListener);
    }

    @Override
    public void postUnLike(Context context, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.postUnLike(context, socializeClientListener);
    }

    /**
     * The two shareTo overloads differ only in whether a platform is given. The string and byte
     * array reach the delegate untouched, with no copy of the bytes made here.
     */
    @Override
    public void shareTo(Activity activity, SHARE_MEDIA share_media, String s, byte[] bytes) {
        umSocialService.shareTo(activity, share_media, s, bytes);
    }

    @Override
    public void shareTo(Activity activity, String s, byte[] bytes) {
        umSocialService.shareTo(activity, s, bytes);
    }

    /**
     * First of two postShare overloads; the other, further down, also takes a string before the
     * platform. Both forward to the delegate's matching overload with the listener unchanged.
     */
    @Override
    public void postShare(Context context, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.postShare(context, share_media, snsPostListener);
    }

    /**
     * openShare has two overloads, one taking a boolean and one taking a post listener; neither
     * adds handling of its own.
     */
    @Override
    public void openShare(Activity activity, boolean b) {
        umSocialService.openShare(activity, b);
    }

    @Override
    public void openShare(Activity activity, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.openShare(activity, snsPostListener);
    }

    @Override
    public void shareSms(Context context) {
        umSocialService.shareSms(context);
    }

    @Override
    public void shareEmail(Context context) {
        umSocialService.shareEmail(context);
    }

    @Override
    public void postShare(Context context, String s, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.postShare(context, s, share_media, snsPostListener);
    }

    @Override
    public void postShareByCustomPlatform(Context context, String s, String s1, UMShareMsg umShareMsg, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.postShareByCustomPlatform(context, s, s1, umShareMsg, snsPostListener);
    }

    @Override
    public void directShare(Context context, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.directShare(context, share_media, snsPostListener);
    }

    /**
     * The platform varargs are forwarded as one array; the single MulStatusListener receives
     * whatever per-platform status the delegate reports.
     */
    @Override
    public void postShareMulti(Context context, SocializeListeners.MulStatusListener mulStatusListener, SHARE_MEDIA... share_medias) {
        umSocialService.postShareMulti(context, mulStatusListener, share_medias);
    }

    @Override
    public void postShareByID(Context context, String s, String s1, SHARE_MEDIA share_media, SocializeListeners.SnsPostListener snsPostListener) {
        umSocialService.postShareByID(context, s, s1, share_media, snsPostListener);
    }

    @Override
    public void dismissShareBoard() {
        umSocialService.dismissShareBoard();
    }

    @Override
    public boolean isOpenShareBoard() {
        return umSocialService.isOpenShareBoard();
    }

    @Override
    public void setShareBoardListener(SocializeListeners.UMShareBoardListener umShareBoardListener) {
        umSocialService.setShareBoardListener(umShareBoardListener);
    }

    /**
     * The int varargs reach the delegate as one array, empty when the caller passes none.
     */
    @Override
    public void openUserCenter(Context context, int... ints) {
        umSocialService.openUserCenter(context, ints);
    }

    @Override
    public void showLoginDialog(Context context, SocializeListeners.LoginListener loginListener) {
        umSocialService.showLoginDialog(context, loginListener);
    }

    /**
     * login is overloaded by account object or by platform; both pass the listener through
     * unchanged.
     */
    @Override
    public void login(Context context, SnsAccount snsAccount, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.login(context, snsAccount, socializeClientListener);
    }

    @Override
    public void login(Context context, SHARE_MEDIA share_media, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.login(context, share_media, socializeClientListener);
    }

    /**
     * Ends the session through the delegate; success or failure is reported only through the
     * listener.
     */
    @Override
    public void loginout(Context context, SocializeListeners.SocializeClientListener socializeClientListener) {
        umSocialService.loginout(context, socializeClientListener);
    }
}
