/*
 * Static helpers that register the device with XG push under an account and then set a fixed tag,
 * set that tag alone, or re-register with the account "*"; each returns true whatever the outcome.
 */
package com.norvonix.primary.common.bindService;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

/**
 * 信鸽推送服务
 *
 */
public class TecentBindService {

	public static String TECENT_TOKEN = "";
	private static final String HUBAOBEI_TAG =  "norvonix_hubaobei";
	/**
	 * 注册信鸽推送并设置标签
	 * @return	总是返回true
	 */
	public static boolean bindService(String account, Context context) {
		XGPushManager.registerPush(context, account);
		setTag(context);
		return true;
	}

	public static boolean setTag(Context context){
		XGPushManager.setTag(context, HUBAOBEI_TAG);
		return true;
	}
	/**
	 * 不使用信鸽推送服务
	 */
	public static boolean unbindService(Context context) {
		XGPushManager.registerPush(context, "*");
		return true;
	}
}
