/*
 * Collects the fields of a payment request and turns them into a JSON string with createJson; the
 * setters must run first, since createJson reads the fields as they stand.
 */
package com.norvonix.primary.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PayReqBean {
	private String terminate_id;
	private int terminate_type;
	private String products;
	private int product_num;
	private Long buyer_id;
	private String channel;
	private String extra;
	
	private String token;
	private Long student_id;
	
	public String getTerminate_id() {
		return terminate_id;
	}

	public void setTerminate_id(String terminate_id) {
		this.terminate_id = terminate_id;
	}

	public int getTerminate_type() {
		return terminate_type;
	}

	public void setTerminate_type(int terminate_type) {
		this.terminate_type = terminate_type;
	}

	public String getProducts() {
		return products;
	}

	public void setProducts(String products) {
		this.products = products;
	}

	public Long getBuyer_id() {
		return buyer_id;
	}

	public void setBuyer_id(Long buyer_id) {
		this.buyer_id = buyer_id;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getStudent_id() {
		return student_id;
	}

	public void setStudent_id(Long student_id) {
		this.student_id = student_id;
	}

	/**
	 * Writes eight fields; product_num is not among them. JSONObject.put with a null value removes
	 * the key, so an unset String or Long field is left out rather than written as null.
	 * terminate_type is a primitive and is always written, as 0 if never set.
	 */
	public String createJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("terminate_id", terminate_id);
			jsonObject.put("terminate_type", terminate_type);
			jsonObject.put("products", products);
			jsonObject.put("buyer_id", buyer_id);
			jsonObject.put("channel", channel);
			jsonObject.put("extra", extra);
			
			jsonObject.put("token", token);
			jsonObject.put("student_id", student_id);
		} catch (JSONException e) {
		}
		// Whatever was added before any exception is still returned as text.
		return jsonObject.toString();
	}

}
