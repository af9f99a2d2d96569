/*
 * Holds one nullable Long per app section, named after that section. A field stays null until it
 * is assigned, which a primitive long could not show.
 */
package com.norvonix.primary.config;

import java.io.Serializable;

public class UpdateConfig implements Serializable {
	/**
	 * A fixed id, so instances written before field changes can still be read back.
	 */
	private static final long serialVersionUID = 7717599996644937978L;
	/**
	 * 亲子模块->成长记录相册
	 */
	public Long BABY_ALBUMN;
	/**
	 * 亲子模块->健康管理
	 */
	public Long BABY_HEALTH;
	/**
	 * 亲子模块->班牌出入记录
	 */
	public Long BABY_INOUT;
	/**
	 * 亲子模块->自定义页面->积分
	 */
	public Long BABY_POINT;
	public Long CLASS_APPLY;
	public Long CLASS_HOMEWORK;
	/**
	 * 家校模块->班级动态->公告栏
	 */
	public Long CLASS_NOTICE;
	/**
	 * 家校模块->班级动态->周课程
	 */
	public Long CLASS_PLAN;
	public Long CLASS_SPACE;

	/**
	 * 管理模块->互动->信箱
	 */
	public Long MANAGER_MAIL;
	/**
	 * 管理模块->自定义页面->积分
	 */
	public Long MANAGER_POINT;
	public Long PUB_MSG;
	public Long SCHOOL_COOK;
	public Long SCHOOL_NEWS;
	/**
	 * 家校模块->学校动态->学校动态
	 */
	public Long SCHOOL_WORKS;
}
