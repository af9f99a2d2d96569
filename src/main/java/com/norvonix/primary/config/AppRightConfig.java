package com.norvonix.primary.config;

import java.io.Serializable;

/**
 * 学生 权限
 */
public class AppRightConfig implements Serializable {
	/**
	 * Student rights, filled by AppRightUtil.saveStudentRight. Changing this ID makes previously
	 * serialized instances fail to deserialize. Field defaults apply only until saveStudentRight
	 * overwrites every field.
	 */
	private static final long serialVersionUID = -453942364203063777L;
	/**
	 * 允许在线视频直播
	 */
	public boolean online_video;
	/**
	 * 在线视频直播服务商
	 */
	public String online_video_supplier;
	/**
	 * 发布班级内部信息
	 */
	public boolean allow_class_space;
	/**
	 * 发布全校范围信息
	 */
	public boolean allow_school_space;
	/**
	 * 到账模式
	 */
	public int pay_mode = 0;
	/**
	 * 是否为VIP用户
	 */
	public boolean is_vip = false;
	/**
	 * 是否支持按学期缴费
	 */
	public boolean is_term_pay = false;
	/**
	 * 购买VIP后时候允许观看视频
	 */
	public boolean include_video = false;
	/**
	 * VIP过期时间
	 */
	public String vip_expire_date;
	/***
	 * VIP价格,连续包年折扣价格
	 */
	public double vip_year_price = 25;
	/***
	 * VIP价格,月折扣价格
	 */
	public double vip_month_price = 15;
	/***
	 * 邀请亲友数量
	 */
	public int invite_num = 0;
	/***
	 * 邀请亲友
	 */
	public boolean inviteRelatives = false;
	/***
	 * 观看直播可收听
	 */
	public boolean video_voice = false;
	/***
	 * 是否开通了一卡通系统
	 */
	public boolean one_card_system = false;
	/***
	 * 视频直播是否使用p2p质量
	 */
	public boolean video_p2p_support;
	/***
	 * 是否支持两种视频清晰度切换
	 */
	public boolean video_definition_switch;
	/***
	 * 支持在线支付(用户可选择在线支付和交现金)
	 */
	public boolean is_online_pay;
	/***
	 * 支付方式<br>
	 * pay_way='cycle'：学校统一缴费<br>
	 * pay_way='class'： 班级缴费<br>
	 * 两种缴费方式不会并存<br>
	 * 注意：无论是哪种支付方式，只要开启了在线支付（is_online_pay: = true), 就是用户自己
	 */
	public String pay_way;
	/***
	 * 折扣率 6为打6折 7为打7折
	 */
	public double discount;
	/***
	 * 是否开放学生信息编辑权限
	 */
	public boolean modify_student;
	
}
