/*
 * Keys and ids for third-party sharing, messaging and analytics services, held as static final
 * fields. As compile-time constants, their values are copied into each class that reads them.
 * Changing one therefore needs those classes rebuilt.
 */
package com.norvonix.primary;

/**
 * 第三方的键值对
 * 
 */
public class InterfaceConstants {
	// JiaThis分享键值对
	public final static String JIATHIS_UUID = "YOUR_JIATHIS_UUID";

	// 腾讯IM键值对
	public final static String TENCENT_IM_ACCOUNTTYPE = "YOUR_TENCENT_IM_ACCOUNTTYPE";
	/**
	 * The only int in this class; every other entry is a String.
	 */
	public final static int TENCENT_IM_APPID = 0;

	// 腾讯分享键值对
	public final static String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
	public final static String TENCENT_APP_KEY = "YOUR_TENCENT_APP_KEY";

	// 新浪分享键值对
	public final static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	public final static String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";

	// bshare 键值对
	public final static String BSHARE_UUID = "YOUR_BSHARE_UUID";

	// 微信 键值对
	public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	// 友盟appkey
	public final static String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
	// 云高分code
	public final static String YUANGAOFEN_CODE = "YOUR_YUANGAOFEN_CODE";

}
