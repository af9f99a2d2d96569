/*
 * Numeric ids for business message types, spread from 10001 to 10024 with gaps. Several of these
 * numbers also appear in Constants with other meanings; for example 10006 is RESULT_OPERATION_HEAD
 * there. A value therefore needs its source class to be read correctly.
 */
package com.norvonix.primary;

public class CommandConstants {
	// 公告消息
	public static final int BUSINESS_NOTICE = 10001;
	// 课程表消息
	public static final int BUSINESS_COURSE = 10002;

	// 学生评价消息
	public static final int BUSINESS_COMMENT_STUDENT = 10003;

	// 作业消息
	public static final int BUSINESS_HOMEWORK = 10004;

	// 食谱通知消息
	public static final int BUSINESS_COOK = 10005;

	// 班级相册消息
	public static final int BUSINESS_ALBUMN = 10006;

	// 校长信箱（代办）
	public static final int BUSINESS_LEAVE_MESSAGE = 10007;

	// 园长信箱（代办）
	public static final int MANAGER_LEAVE_MESSAGE = 10010;

	// 学生进出（通知）
	public static final int BUSINESS_STUDENT_INOUT = 10011;

	// 学生请假（代办）
	public static final int BUSINESS_STUDENT_ABSENCE = 10012;

	// 亲子分享（通知）
	public static final int BUSINESS_SCHOOL_SHARE = 10013;

	// 家长共享（通知）
	public static final int BUSINESS_HOME_SHARE = 10014;

	// 乐园资源（通知）
	public static final int BUSINESS_PARADISE_RES = 10015;

	// 乐园表演（通知）
	public static final int BUSINESS_PARADISE_SHOW = 10016;

	// 学校通知（通知）
	public static final int BUSINESS_SCHOOL_NEWS = 10017;

	// 宝宝健康
	public static final int BUSINESS_BABY_HEALTH = 10020;

	// 回复点赞（通知）
	public static final int BUSINESS_REPLY_GOOD = 10023;

	// 群发作业
	public static final int BUSINESS_PUBLIC_HOMEWORK = 10024;
}
