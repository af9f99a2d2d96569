/*
 * Parses rights responses from the server, stores them in UserDataManager, and answers queries
 * about them. saveStudentRight copies the fields of the "target" object into a new AppRightConfig.
 * saveSchoolRight adds the name/value pairs of the "target" array to the shared privileges map.
 * Both act only when "code" is 0, and a missing code counts as 1. The getters read these values
 * back, so they see nothing until the matching save has run.
 */
package com.norvonix.primary.config;

import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRightUtil {

	/**
	 * The values that getPayMode returns.
	 */
	public final static int USER_PAY_SELF = 0;
	public final static int SCHOOL_PAY = 1;

	/**
	 * The values that getVideoSupplier returns.
	 */
	public final static int YLK = 7001;
	public final static int HK = 7002;

	public static void saveStudentRight(JSONObject json) {
		if (json == null) {
			return;
		}
		int code = json.optInt("code", 1);
		if (code == 0) {
			AppRightConfig right = new AppRightConfig();
			// A success response needs a target object, because every field below is read from it.
			JSONObject obj = json.optJSONObject("target");
			right.online_video = obj.optBoolean("online_video");
			right.online_video_supplier = obj
					.optString("online_video_supplier");
			right.allow_class_space = obj.optBoolean("allow_class_space");
			right.allow_school_space = obj.optBoolean("allow_school_space");
			right.pay_mode = obj.optInt("pay_mode");
			right.is_vip = obj.optBoolean("is_vip");
			right.is_term_pay = obj.optBoolean("is_term_pay");
			right.include_video = obj.optBoolean("include_video");

			right.vip_expire_date = obj.optString("vip_expire_date");
			// optDouble gives NaN when the key is missing, which replaces the defaults of 25 and
			// 15.
			right.vip_year_price = obj.optDouble("vip_year_price");
			right.vip_month_price = obj.optDouble("vip_month_price");
			// The JSON key invite_relatives fills the field inviteRelatives.
			right.inviteRelatives = obj.optBoolean("invite_relatives");
			right.video_voice = obj.optBoolean("video_voice");
			right.one_card_system = obj.optBoolean("one_card_system");
			right.video_p2p_support = obj.optBoolean("video_p2p_support");
			right.video_definition_switch = obj
					.optBoolean("video_definition_switch");
			right.is_online_pay = obj.optBoolean("is_online_pay");
			right.pay_way = obj.optString("pay_way");
			right.discount = obj.optDouble("discount");
			right.invite_num = obj.optInt("invite_num");
			right.modify_student = obj.optBoolean("modify_student");
			// Replaces the whole stored config, not just the fields present.
			UserDataManager.getInstance().setAppRight(right);
		}
	}

	/**
	 * 得到学生权限
	 * 
	 * @return
	 */
	public static AppRightConfig getStudentRight() {
		return UserDataManager.getInstance().getAppRight();
	}

	public static boolean isVip() {
		return UserDataManager.getInstance().getAppRight().is_vip;
	}

	/**
	 * 是否是自费(学生使用)
	 * 
	 * @return
	 */
	public static int getPayMode() {
		AppRightConfig right = getStudentRight();
		// With no saved config, USER_PAY_SELF (0) is returned.
		return right == null ? USER_PAY_SELF : right.pay_mode;
	}

	/**
	 * 是否调用发布全校消息权限(教师使用)
	 * 
	 * @return
	 */
	public static boolean isPubSchoolMessage() {
		AppRightConfig config = AppRightUtil.getStudentRight();
		return config == null ? false : config.allow_school_space;
	}

	public static void saveSchoolRight(JSONObject json) {
		if (json == null) {
			return;
		}
		int code = json.optInt("code", 1);
		if (code == 0) {
			JSONArray array = null;
			try {
				// A missing key or a value that is not an array throws here, and then nothing is
				// stored.
				array = json.getJSONArray("target");
			} catch (JSONException e) {

			}
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject obj = array.getJSONObject(i);
						String key = obj.optString("name");
						String value = obj.optString("value");
						// The map is not cleared first, so keys saved earlier stay unless a new
						// pair with the same name overwrites them.
						UserDataManager.getInstance().getPrivilegesMap()
								.put(key, value);
					} catch (JSONException e) {

					}
				}
			}
		}
	}

	public static HashMap<String, String> getSchoolRight() {
		return UserDataManager.getInstance().getPrivilegesMap();
	}
	public static int getVideoSupplier(){
		String str = null;
		int result = -1;
		// Role 3 reads from the student config, and any other role reads from the school map.
		if(Macro.getCurrentAppRole() == 3){
			str = getStudentRight().online_video_supplier;
		}else{
			str = getSchoolRight().get("online_video_supplier");
		}
		// For example, "7001" gives 7001. Any other value, including null, throws
		// IllegalArgumentException.
		if("7001".equals(str)){
			result = 7001;
		}else if("7002".equals(str)){
			result = 7002;
		}else{
			throw new IllegalArgumentException("不支持的视频供应商类型");
		}
		return result;
	}
}
