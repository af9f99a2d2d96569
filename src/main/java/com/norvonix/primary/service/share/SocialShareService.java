/*
 * Extends the forwarding Umeng service with setup and share helpers bound to one Activity given at
 * construction. configDefaultPlatform adds the WEIXIN, WEIXIN_CIRCLE, QQ and QZONE handlers and
 * sets that platform list on the inherited config, returning this for chaining. The share methods
 * build one content object per platform, each titled with the current user's school name from
 * UserDataManager. Each content object is handed to the inherited setShareMedia. Opening the share
 * board or posting is left to the inherited methods.
 */
package com.norvonix.primary.service.share;

import android.app.Activity;

import com.norvonix.primary.manager.UserDataManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Description:分享服务类
 */
public class SocialShareService extends ForwardShareService {


    /**
     * Used as the context for every handler and UMImage created here, and held for the lifetime of
     * this service.
     */
    private Activity activity;

    public SocialShareService(Activity activity) {
        this.activity = activity;
    }


    /**
     * Registers two UMWXHandler instances with the same credentials. The second is flagged with
     * setToCircle(true) for WEIXIN_CIRCLE, while the first serves WEIXIN.
     */
    private void addWXPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret ="YOUR_WEIXIN_APP_SECRET";    //key

        UMWXHandler wxHandler = new UMWXHandler(activity,appId,appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,appId,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * The QQ and QZone handlers use one app id and key pair, and each is added to the SDK
     * separately.
     */
    private void addQQQZonePlatform() {

        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";

        //参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,appId,appKey);
        qqSsoHandler.addToSocialSDK();

        // 添加QZone平台
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,appId,appKey);
        qZoneSsoHandler.addToSocialSDK();
     }

    /**
     * Installs the handler on the delegate's config reached through the inherited getConfig().
     */
    private void addTencentPlatform() {
        //设置腾讯微博SSO handler
        getConfig().setSsoHandler(new TencentWBSsoHandler());
    }

    private void addSINAPlatform() {
        //设置新浪SSO handler
        getConfig().setSsoHandler(new SinaSsoHandler());
    }

    /**
     * Adds the QQ, QZone and Weixin handlers before setPlatforms lists the four platforms; the
     * Tencent Weibo and Sina handlers are not set up here. Returns this so setup and content can
     * chain, e.g. new SocialShareService(activity).configDefaultPlatform().shareVideo(...).
     */
    public SocialShareService configDefaultPlatform(){
        addQQQZonePlatform();
        addWXPlatform();
        getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
        return this;
    }


    public void shareVideo(String video_url,String title,String thumb_url,String content){
        // Appending "" turns a null school name into the text "null". If getSchool() returns null,
        // this line throws NullPointerException before any content is built.
        String schoolName = UserDataManager.getInstance().getSchool().getSchool_name() + "";
        // One UMVideo is built once per call and attached to all four platform contents. Its title
        // is the school name, and the thumb URL is used as given.
        UMVideo umVideo = new UMVideo(video_url);
        umVideo.setTitle(schoolName);
        umVideo.setThumb(thumb_url);

        /**微信分享***/
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setShareContent(content);
        weiXinShareContent.setShareVideo(umVideo);
        // Each setShareMedia call hands one platform's content to the delegate. The calls run in
        // the order WEIXIN, circle, QQ, QZone.
        setShareMedia(weiXinShareContent);

        /**微信朋友圈分享***/
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setShareVideo(umVideo);
        setShareMedia(circleMedia);

        /**QQ分享***/
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setShareVideo(umVideo);
        setShareMedia(qqShareContent);

        /**QZone分享**/
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content);
        qzone.setShareVideo(umVideo);
        setShareMedia(qzone);
    }


    public void shareImgAndLink(String img_link,String content_link,String title,String content){
        String schoolName = UserDataManager.getInstance().getSchool().getSchool_name() + "";

        /**微信分享***/
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setTitle(schoolName);
        // One UMImage built from the URL string is reused for all four contents, so the image
        // object is created only once per call.
        UMImage urlImage = new UMImage(activity, img_link);
        weiXinShareContent.setShareImage(urlImage);
        weiXinShareContent.setTargetUrl(content_link);
        weiXinShareContent.setShareContent(content);
        setShareMedia(weiXinShareContent);

        /**微信朋友圈分享***/
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(schoolName);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(content_link);
        circleMedia.setShareImage(urlImage);
        setShareMedia(circleMedia);

        /**QQ分享***/
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(schoolName);
        qqShareContent.setShareContent(content);
        qqShareContent.setTargetUrl(content_link);
        qqShareContent.setShareImage(urlImage);
        setShareMedia(qqShareContent);

        /**QZone分享**/
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(schoolName);
        qzone.setShareContent(content);
        qzone.setTargetUrl(content_link);
        qzone.setShareImage(urlImage);
        setShareMedia(qzone);

    }


    /**
     * Same steps as the String overload, except the image comes from an int passed to the UMImage
     * constructor. Text, link and titles are set identically for all four platforms.
     */
    public void shareImgAndLink(int img_link,String content_link,String title,String content){
        String schoolName = UserDataManager.getInstance().getSchool().getSchool_name() + "";

        /**微信分享***/
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.setTitle(schoolName);
        UMImage urlImage = new UMImage(activity, img_link);
        weiXinShareContent.setShareImage(urlImage);
        weiXinShareContent.setTargetUrl(content_link);
        weiXinShareContent.setShareContent(content);
        setShareMedia(weiXinShareContent);

        /**微信朋友圈分享***/
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(schoolName);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(content_link);
        circleMedia.setShareImage(urlImage);
        setShareMedia(circleMedia);

        /**QQ分享***/
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(schoolName);
        qqShareContent.setShareContent(content);
        qqShareContent.setTargetUrl(content_link);
        qqShareContent.setShareImage(urlImage);
        setShareMedia(qqShareContent);

        /**QZone分享**/
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setTitle(schoolName);
        qzone.setShareContent(content);
        qzone.setTargetUrl(content_link);
        qzone.setShareImage(urlImage);
        setShareMedia(qzone);

    }
}
