/*
 * Holds the student comment list, built from a server response and kept in descending commentid
 * order. parsePointJsonObject creates a bean per target entry, fills it from JSON, and re-sorts
 * after each add. It then saves the first entry's id as "BABY_POINT" in RedDataUtil, where
 * getMaxPoint reads it back. getMinPoint and getLatestPoint read the two ends of the sorted list.
 */
package com.norvonix.primary.comment_student;

import com.norvonix.primary.common.file.RedDataUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.KeyValue;
import com.norvonix.primary.model.ReplyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentStudentData {
	/**
	 * Lists are never copied: getlist and getAllPoints return this same list to callers.
	 */
	private List<CommentStudentBean> pointsdata = null;
	
	public List<CommentStudentBean> getlist(){
		return pointsdata;
	}
	
	public CommentStudentData(){
		pointsdata = new ArrayList<CommentStudentBean>();
	}
	
	public void sortPointData(){
		Collections.sort(pointsdata);
	}

	public int getpointCount(){
		return pointsdata.size();
	}

	/**
	 * Sorts the live list in place before returning it.
	 */
	public List<CommentStudentBean> getAllPoints(){
		Collections.sort(pointsdata);
		return pointsdata;
	}
	
	public CommentStudentBean getpointData(int position){
		return pointsdata.get(position);
	}
	
	public void deletepointData(Long businessid){
		for(CommentStudentBean point : pointsdata){	
			// The break is needed because removing inside a for-each would fail on the next
			// iteration. Only the first match is removed.
			if(point.getCommentid().compareTo(businessid) == 0){
				pointsdata.remove(point);
				break;
			}
		}
	}

	public int getpointTotalCount() {

		return pointsdata.size();
	}

	/**
	 * Returns 0 when no id has been stored yet.
	 */
	public Long getMaxPoint(){
		return RedDataUtil.getInstance().getLong("BABY_POINT", 0L);
	}
	
	public Long getMinPoint(){
		// Because the list is descending, the last entry has the smallest id. An empty list gives
		// 0.
		return getlist().size() > 0 ? getlist().get(getlist().size() - 1).getCommentid() : Long.valueOf(0L);
	}
	
	public CommentStudentBean getLatestPoint(){
		// Returns the entry with the highest id, or null when the list is empty.
		return pointsdata.isEmpty() ? null : pointsdata.get(0);
	}
	
	public void parsePointJsonObject(JSONObject json){
		if(json != null){
			// optInt defaults to 0, so a response with no code is treated as success.
			int code = json.optInt("code");
			if(code == 0){
				JSONArray array = json.optJSONArray("target");
				if(array != null){
					int len = array.length();
					for(int i = 0 ; i < len ; ++i){
						JSONObject temp = array.optJSONObject(i);
						if(temp != null){
							// Entries are added without a duplicate check, so a repeated
							// business_id produces two beans.
							CommentStudentBean item = new CommentStudentBean();
							item.setTitle(temp.optString("title"));
							item.setAccountName(temp.optString("account_name"));
							item.setCommentid(temp.optLong("business_id"));
							item.setCreateDate(temp.optString("publish_time"));
							item.setContent(temp.optString("content"));
							item.setAccountUrl(temp.optString("account_url"));
							item.setStudent_name(temp.optString("student_name"));
							item.setPic_url(temp.optString("pic_url"));
							JSONArray subitems = temp.optJSONArray("subitems");
							ArrayList<KeyValue> mSubitem = new ArrayList<KeyValue>();
							// 处理补充
							if (subitems != null && subitems.length() > 0)  {
								for (int j = 0; j < subitems.length(); j++) {
									try{
										JSONObject obj = subitems.getJSONObject(j);
										KeyValue subitem = new KeyValue();
										subitem.key = obj.optString("name");
										subitem.value = obj.optString("value");
										mSubitem.add(subitem);
									} catch (JSONException e) {
									}

								}

							}
							item.setSubitems(mSubitem);
							JSONArray replayjarray = temp.optJSONArray("replies");
							ArrayList<ReplyData> mReply = new ArrayList<ReplyData>();
							if (replayjarray != null && replayjarray.length() > 0) {
								int numberlike = 0;
								int numberreply = 0;
								String goodusername = "";
								for (int j = 0; j < replayjarray.length(); j++) {
									try{
										JSONObject obj = replayjarray.getJSONObject(j);
										ReplyData reply = new ReplyData();
										reply.setReceiver_id(obj.optLong("receiver_id"));
										reply.setReceiver_name(obj.optString("receiver_name"));
										reply.setReceiver_picture_url(obj.optString("receiver_picture_url"));
										reply.setSender_id(obj.optLong("sender_id"));
										reply.setSender_name(obj.optString("sender_name"));
										reply.setSender_picture_url(obj.optString("sender_picture_url"));
										reply.setReply_type(obj.optInt("reply_type"));
										reply.setContent(obj.optString("content"));
										reply.setReply_time(obj.optString("reply_time"));
										reply.setReply_id(obj.optLong("reply_id"));
										reply.setBusiness_id(obj.optLong("business_id"));
										reply.setBusiness_type(obj.optInt("business_type"));
										if (reply.getReply_type() == 1) {
											numberlike++;
											// islike is only ever set to true here, so it stays
											// false unless the current user sent a like.
											if (reply.getSender_id().compareTo(UserDataManager.getInstance().getUser().getAccount_id()) == 0) {
												item.islike = true;
											}
											if (goodusername.equals("")) {
												goodusername = reply.getSender_name();
											} else {
												goodusername = goodusername + "," + reply.getSender_name();
											}
										} else {
											numberreply++;
											mReply.add(reply);
										}
									} catch (JSONException e) {
									}

								}

								item.setName_of_like(goodusername);
								item.setNum_of_like(numberlike);
								item.setNum_of_reply(numberreply);
							}


							item.setReplies(mReply);
							getlist().add(item);
							// Sorting after every add gives the same final order as sorting once
							// after the loop.
							sortPointData();
						}
					}

					// The stored id is the highest in the whole list, including entries from
					// earlier calls, not only from this response.
					if(getlist().size() > 0){
						RedDataUtil.getInstance().put("BABY_POINT", getlist().get(0).getCommentid());
						RedDataUtil.getInstance().commit();
					}

				}
			}
		}
	}

}
