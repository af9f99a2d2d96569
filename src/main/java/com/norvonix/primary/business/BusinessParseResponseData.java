/*
 * Turns list responses from the server into TeacherItem rows, one parser for teachers and one for
 * guardians, appending them to a list the caller supplies. Both parsers return the same codes: -1
 * for a null response or a missing target array, -2 for a code other than 0 (an absent code
 * defaults to 1), and 0 once the list is filled. Each row gets a pinyin initials key built from
 * its display name. Each row's picture URL is made absolute against Macro.getPictureUrl() and has
 * its /b/ segment swapped for /s/. The class is a lazily created singleton that keeps no state of
 * its own.
 */
package com.norvonix.primary.business;

import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.TeacherItem;

import java.util.List;

import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessParseResponseData {
	private static BusinessParseResponseData sSingleton = null;

	/**
	 * Synchronized so that two threads calling at once cannot each create their own instance.
	 */
	public synchronized static BusinessParseResponseData getInstance() {
		if (sSingleton == null) {
			sSingleton = new BusinessParseResponseData();
		}
		return sSingleton;
	}

	/**
	 * 老师列表请求成功后解析数据到item
	 * 
	 * @param response
	 *            json形式的response
	 */
	public int parseTeacherlistJsonObject(JSONObject response, List<TeacherItem> mList) {
		if (response == null) {
			return -1;
		}
		int code = response.optInt("code", 1);

		if (code == 0) {
			JSONArray jarr = response.optJSONArray("target");
			if (jarr == null) {
				return -1;
			}
			int length = jarr.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = jarr.optJSONObject(i);
				if (jo == null) {
					continue;
				}
				TeacherItem item = new TeacherItem();

				item.class_id = jo.optLong("class_id");
				item.teacher_name = jo.optString("account_name");
				// PinyinHelper.getShortPinyin reduces the Chinese name to the first letters of its
				// pinyin syllables.
				item.first_letter = PinyinHelper.getShortPinyin(item.teacher_name);
				String picture_url = jo.optString("picture_url");
				if ((picture_url != null) && !picture_url.startsWith("http://") && !picture_url.startsWith("https://")) {
					picture_url = Macro.getPictureUrl() + picture_url;
				}
				item.picture_url = picture_url;
				if (item.picture_url != null && !item.picture_url.equals("")) {
					item.picture_url = picture_url.replace("/b/", "/s/");
				}
				item.im_id = jo.optString("im_id");
				item.teacher_id = jo.optLong("account_id");
				item.picture_id = jo.optLong("picture_id");
				item.telephone = jo.optString("account_no");
				item.position = jo.optString("position", "");
				item.cornet = jo.optString("cornet", "");
				item.course = jo.optString("course", "");
				
				// A row whose account_id equals the logged-in user's is dropped, so the user never
				// appears in their own list; this needs UserDataManager to hold a user.
				if (item.teacher_id.compareTo(UserDataManager.getInstance().getUser().getAccount_id()) != 0) {
					mList.add(item);
				}
			}
		} else {
			return -2;
		}
		return 0;
	}

	/**
	 * 家长列表请求成功后解析数据到item
	 * 
	 * @param response
	 *            json形式的response
	 */
	public int parseGuardianlistJsonObject(JSONObject response, List<TeacherItem> mList) {
		if (response == null) {
			return -1;
		}
		int code = response.optInt("code", 1);

		if (code == 0) {
			JSONArray jarr = response.optJSONArray("target");
			if (jarr == null) {
				return -1;
			}
			int length = jarr.length();
			for (int i = 0; i < length; i++) {
				JSONObject jo = jarr.optJSONObject(i);
				if (jo == null) {
					continue;
				}
				String student_name = jo.optString("student_name");
				JSONArray parentArray = jo.optJSONArray("parents");
				if (parentArray == null) {
					continue;
				}

				// Every parent of every student is added; unlike the teacher parser, nothing
				// filters out the current user.
				for (int j = 0; j < parentArray.length(); j++) {
					JSONObject parentJo = parentArray.optJSONObject(j);

					TeacherItem item = new TeacherItem();
					item.class_id = parentJo.optLong("class_id");
					// 小孩名字 + 关系
					item.teacher_name = student_name + parentJo.optString("relation");
					item.first_letter = PinyinHelper.getShortPinyin(item.teacher_name);
					String picture_url = parentJo.optString("picture_url");
					if (picture_url != null && !picture_url.startsWith("http://") && !picture_url.startsWith("https://")) {
						picture_url = Macro.getPictureUrl()+picture_url;
					}
					item.picture_url = picture_url;
					if (item.picture_url != null && !item.picture_url.equals("")) {
						item.picture_url = picture_url.replace("/b/", "/s/");
					}
					item.im_id = parentJo.optString("im_id");
					item.teacher_id = parentJo.optLong("account_id");
					item.picture_id = parentJo.optLong("picture_id");
					item.telephone = parentJo.optString("account_no");
					// The guardian's own account name goes into position, while teacher_name holds
					// the child-plus-relation label built above.
					item.position = parentJo.optString("account_name");
					// cornet is read from the student entry, not the parent entry, so all parents
					// of one student share its value.
					item.cornet = jo.optString("cornet", "");
					
					mList.add(item);
				}
			}
		} else {
			return -2;
		}
		return 0;
	}
}
