/*
 * Builds one album or space entry from a JSON object: its scalar fields, its picture and video URL
 * strings, and its replies. The replies are split into a like count with liker names and a sorted
 * list of text replies. compareTo orders entries by descending message id, which AlbumnData relies
 * on for newest-first lists.
 */
package com.norvonix.primary.albumn;

import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ReplyData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumnItem extends BaseItem {
/*
 *  解析回复的json数据，统计点赞和回复，回复存入mReply列表
 */
	public void parseReply(JSONArray replayjarray){
		
		
		if (replayjarray != null) {
			// With a null array nothing changes. An empty array stores an empty reply list but
			// leaves the like and reply counts as they were.
			ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
			ReplyData reply;

			// 依次解析回复列表
			if (replayjarray != null && replayjarray.length() > 0) {

				int numberlike = 0;
				int numberreply = 0;
				String goodusername = "";

				for (int j = 0; j < replayjarray.length(); j++) {
					try {

						JSONObject obj = replayjarray.getJSONObject(j);
						reply = new ReplyData();
						// message_id and business_type must already be parsed, which
						// parseAlbumItem ensures by calling this last.
						reply.setBusiness_id(message_id);
						reply.setBusiness_type(business_type);
						reply.parseReplyData(obj);
						// Type 1 counts as a like and is not stored as a reply. Every other type
						// is a reply.
						if (reply.getReply_type() == 1) {
							numberlike++;
							// Marks the entry as liked by the current user and remembers that
							// like's reply id.
							if (reply.getSender_id()
									.compareTo(
											UserDataManager.getInstance()
													.getUser().account_id) == 0) {
								islike = true;
								goodId = reply.getReply_id();
							}
							if (goodusername.equals("")) {
								goodusername = reply.getSender_name();
							} else {
								goodusername = goodusername + ","
										+ reply.getSender_name();
							}

						} else {
							numberreply++;
							mReply.add(reply);
						}

					} catch (JSONException e) {

					}

				}
				name_of_like = goodusername;
				num_of_like = numberlike;
				num_of_reply = numberreply;

		}
		Collections.sort(mReply);
			setmReplys(mReply);
		}
	}
	/*
	 * 解析动态，和回复等
	 */
	public void parseAlbumItem(JSONObject temp) {
		if (temp != null) {
			this.title = temp.optString("title");
			this.publisher_id = temp.optLong("account_id");
			this.message_id = temp.optLong("business_id");
			publish_time=temp.optString("publish_time");

			JSONArray classarrayurls = temp.optJSONArray("picture_urls");
			String classpicURLS = new String();

			// Each URL is followed by a comma, so a and b become a,b, with a trailing comma. A
			// missing array leaves an empty string.
			for (int j = 0; classarrayurls != null && j < classarrayurls.length(); j++) {
				try {
					classpicURLS = classpicURLS + classarrayurls.getString(j)
							+ ",";
				} catch (JSONException e) {

				}
			}
			this.content = classpicURLS;

			JSONArray videoarrayurls = temp.optJSONArray("video_urls");
			String videoURLS = new String();
			for (int j = 0; videoarrayurls != null && j < videoarrayurls.length(); j++) {
				try {
					videoURLS = videoURLS + videoarrayurls.getString(j) + ",";
				} catch (JSONException e) {

				}
			}

			this.videoUrls = videoURLS;
			this.referenceid = temp.optLong("reference_id");

		     business_type = temp.optInt("type");
			this.publisher_name = temp.optString("account_name");
		     number = 1;
		     head_url = temp.optString("account_url");
		     //解析回复的json
		     JSONArray replayjarray = temp.optJSONArray("replies");
		     {
		     parseReply(replayjarray);
		     }
		

		}

	}

	@Override
	public int compareTo(BaseItem another) {
		// Larger ids sort first: ids 9 and 5 give -1, putting 9 ahead.
		return message_id > another.message_id ? -1 : message_id < another.message_id ? 1
				: 0;
	}

}
