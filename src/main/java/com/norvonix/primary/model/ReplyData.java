/*
 * Describes one reply to a message. parseReplyData fills the sender, receiver and reply fields
 * from a JSON object, while business_id and business_type are set only through their setters.
 * Replies sort by reply_id in ascending order and are equal when their reply_id values are equal,
 * so a set or sorted list keeps one entry per reply id.
 */
package com.norvonix.primary.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ReplyData implements Comparable<ReplyData>, Serializable {
	private long business_id; // 新消息的id
	private int business_type; // 新消息的消息类型

	private Long receiver_id;
	private String receiver_name;
	private String receiver_picture_url;
	private Long sender_id;
	private String sender_name;
	private String sender_picture_url;
	private int reply_type; // 回复消息类型
	private String content; // 回复内容
	private String reply_time; // 回复的时间
	public Long reply_id; // 回复的id
	public String reply_pic_urls; // 回复图片的url

	public ReplyData() {
	}

	public Long getReply_id() {
		return reply_id;
	}

	public void setReply_id(Long reply_id) {
		this.reply_id = reply_id;
	}

	public String getReply_pic_urls() {
		return reply_pic_urls;
	}

	public void setReply_pic_urls(String reply_pic_urls) {
		this.reply_pic_urls = reply_pic_urls;
	}

	public int getBusiness_type() {
		return business_type;
	}

	public void setBusiness_type(int business_type) {
		this.business_type = business_type;
	}

	public Long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(Long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public String getReceiver_name() {
		return receiver_name;
	}

	public void setReceiver_name(String receiver_name) {
		this.receiver_name = receiver_name;
	}

	public String getReceiver_picture_url() {
		return receiver_picture_url;
	}

	public void setReceiver_picture_url(String receiver_picture_url) {
		this.receiver_picture_url = receiver_picture_url;
	}

	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}

	public String getSender_name() {
		return sender_name;
	}

	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}

	public String getSender_picture_url() {
		return sender_picture_url;
	}

	public void setSender_picture_url(String sender_picture_url) {
		this.sender_picture_url = sender_picture_url;
	}

	public int getReply_type() {
		return reply_type;
	}

	public void setReply_type(int reply_type) {
		this.reply_type = reply_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * Boxes the primitive field, so it returns 0 rather than null when never set.
	 */
	public Long getBusiness_id() {
		return business_id;
	}

	/**
	 * The Long argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setBusiness_id(Long business_id) {
		this.business_id = business_id;
	}

	/**
	 * optLong and optInt give 0 and optString gives an empty string for missing keys, so no id is
	 * null after parsing; an object without reply_id yields reply id 0. Fields the object lacks
	 * are overwritten, not kept.
	 */
	public void parseReplyData(JSONObject obj) {
		setReceiver_id(obj.optLong("receiver_id"));
		setReceiver_name(obj.optString("receiver_name"));
		setReceiver_picture_url(obj.optString("receiver_picture_url"));

		setSender_id(obj.optLong("sender_id"));
		setSender_name(obj.optString("sender_name"));
		setSender_picture_url(obj.optString("sender_picture_url"));

		setReply_type(obj.optInt("reply_type"));
		setContent(obj.optString("content"));
		setReply_time(obj.optString("reply_time"));
		setReply_id(obj.optLong("reply_id"));
	}

	@Override
	public int compareTo(ReplyData another) {
		// Ascending by reply id: ids 5 and 9 give a negative result, placing 5 first.
		return reply_id.compareTo(another.reply_id);
	}

	@Override
	public boolean equals(Object o) {

		if (o instanceof ReplyData) {
			ReplyData d = (ReplyData) o;
			return reply_id.equals(d.reply_id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		// Uses only reply_id, the same field equals compares, with 0 for null.
		return reply_id == null ? 0 : reply_id.hashCode();
	}
}
