/*
 * Holds one mail entry built from a JSON object, along with the replies of type 2 attached to it.
 * Equality and hashing use business_id alone, while compareTo orders items by publish_time.
 */
package com.norvonix.primary.report.managermailreport;

import com.norvonix.primary.model.ReplyData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagerMailItem implements Comparable<ManagerMailItem>, Serializable {
	private static final long serialVersionUID = 105847570503062078L;

	// 正文
	public String content;
	// 发表者
	public String account_name;
	// 头像
	public String picture_url;
	// 学生姓名
	public String student_name;
	// 时间戳
	public String publish_time;
	/**
	 * Identity of an item: equals, hashCode and the min/max lookups in ManagerMailData all read
	 * it.
	 */
	public  long business_id;
	public String class_name;
	public int num_of_reply;
	public Long publisher_id;
	/**
	 * Declared transient, so a deserialized copy comes back with this list null rather than empty.
	 */
	private transient ArrayList<ReplyData> mReplys;

	public int getNum_of_reply() {
		return num_of_reply;
	}

	public void setNum_of_reply(int num_of_reply) {
		this.num_of_reply = num_of_reply;
	}

	public ArrayList<ReplyData> getmReplys() {
		return mReplys;
	}

	public void setmReplys(ArrayList<ReplyData> mReplys) {
		this.mReplys = mReplys;
	}

	/**
	 * Through the opt getters, a missing string key becomes an empty string and a missing
	 * business_id becomes 0. Only replies whose reply_type is 2 are kept, and num_of_reply counts
	 * exactly those; for example, three replies of which one has type 2 give num_of_reply 1. An
	 * entry that getJSONObject rejects is skipped without stopping the loop.
	 */
	public ManagerMailItem(JSONObject temp) {
		content = temp.optString("content");
		account_name = temp.optString("account_name");
		picture_url = temp.optString("picture_url");
		student_name = temp.optString("student_name");
		publish_time = temp.optString("publish_time");
		business_id = temp.optLong("business_id");
		class_name = temp.optString("class_name");
		JSONArray replyArray =temp.optJSONArray("replies");
		ReplyData reply = null;
		ArrayList<ReplyData>replysItems =new ArrayList<ReplyData>();
		num_of_reply = 0;
		if(replyArray != null&&replyArray.length() > 0) {
			for(int j=0; j<replyArray.length(); j++) {
				try{
					JSONObject object = replyArray.getJSONObject(j);
				reply = new ReplyData();
					reply.parseReplyData(object);
					if(2 ==reply.getReply_type()) {
						replysItems.add(reply);
						++num_of_reply;
					}
				}
				catch(JSONException e) {
					// skip malformed reply entries
				}
				
			}
		}
		// Always assigns a list, empty when no reply was kept, so a freshly parsed item never has
		// null replies.
		this.setmReplys(replysItems);
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof ManagerMailItem) {
			ManagerMailItem obj = (ManagerMailItem) o;
			result = (this.business_id == obj.business_id);
		} else {
			result = super.equals(o);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does, which keeps it
		// consistent with equals.
		return (int) (business_id ^ (business_id >>> 32));
	}

	/**
	 * Orders by publish_time as text, descending, so newest comes first only if timestamps sort
	 * lexically. Items with a null publish_time go after those with one and compare equal to each
	 * other.
	 */
	@Override
	public int compareTo(ManagerMailItem another) {
		int result = -1;
		if (this.publish_time != null && another != null) {
			if (another.publish_time != null) {
				result = another.publish_time.compareTo(this.publish_time);
			}
		} else if (this.publish_time == null && another != null) {
			result = another.publish_time == null ? 0 : 1;
		}
		return result;
	}

}
