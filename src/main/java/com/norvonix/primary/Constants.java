/*
 * App-wide constants with no logic: paging and upload limits, request and result codes, module
 * types, key strings, attendance states and resource categories. BaseFragmentActivity's receiver
 * compares a response's "code" field against JSON_CODE_SUCCESS to choose between onResultOk and
 * onResultError. The same small numbers are reused across groups; for example 1 is APP_MANAGER,
 * REPLY_GOOD, ALBUMN_SCHOOL, SIGN_IN, PARADISE_SONG and RECHARGE_TYPE_VIP. A value only makes
 * sense together with the group it came from. Some fields, such as the picture limits, video
 * times, JSON_CODE_SUCCESS and REQUEST_CLIP, are plain static ints rather than final. They are not
 * compile-time constants and cannot serve as switch case labels.
 */
package com.norvonix.primary;

public class Constants {
	// 分页大小
	public static final int PAGE_SIZE = 10;
	/**
	 * Request code 101 differs from the other request codes, REQUEST_STU_COMMENT (1256) and
	 * REQUEST_CLIP (2001), so a returned result can be matched to the request that made it.
	 */
	public static final int REQUEST_PERMISSION = 101;
	// 学生评价请求码
	public static final int REQUEST_STU_COMMENT = 1256;

	/**
	 * A URL in its own scheme rather than http, held as one string so every comparison uses the
	 * same spelling.
	 */
	public static final String BACKURL = "hub://goback";
	/**
	 * String forms of a boolean: "false" for the older direction and "true" for the latest.
	 * Boolean.parseBoolean turns them into false and true. They line up with REQUEST_FORWARD_OLD
	 * (0) and REQUEST_FORWARD_LATEST (1) further down.
	 */
	public static final String FORWARD_OLD = "false";
	public static final String FORWARD_LATEST = "true";
	/**
	 * Key strings from here to KEY_POSITION must stay distinct from one another. Two equal keys
	 * would overwrite each other's value in any single key-value container.
	 */
	public static final String KEY_OPERATE_TYPE = "operate_type";
	public static final String KEY_PATH = "path";
	public static final String KEY_STUDENT_ID = "student_id";
	public static final String KEY_GROUP_ID = "group_id";
	/**
	 * KEY_IMAGE_LIST and KEY_IMAGE_INDEX are separate keys, so a list and a position within it can
	 * be stored side by side.
	 */
	public static final String KEY_IMAGE_LIST = "images";
	public static final String KEY_IMAGE_INDEX = "index";
	/**
	 * "select_images" differs from "images", so a chosen subset and the full image list can be
	 * carried together without clashing.
	 */
	public static final String KEY_SELECT_IMAGE_LIST = "select_images";
	public static final String KEY_SELECT_BABY = "select_baby";
	public static final String KEY_POSITION = "position";
	// 表示使用图片
	public static int TYPE_OPERATE_PIC = 0x1;
	// 表示使用Head
	public static int TYPE_OPERATE_HEAD = 0x2;
	// 表示使用所有类型
	public static int TYPE_OPERATE_ALL = 0x0;

	// 请求更新拉去上次更新的时间
	public static final String SYSTEM_UPDATE_KEY = "remind";
	// 用户信息
	public static final String SYSTEM_USER_KEY = "userinfo";
	// 年级和班级
	public static final String SYSTEM_CLASS_KEY = "class";
	// 学校
	public static final String SYSTEM_SCHOOL_KEY = "school";
	// 应用权限
	public static final String SYSTEM_APPRIGHT_KEY = "right";
	// 学生
	public static final String SYSTEM_STUDENT_KEY = "student";
	// 默认的目标用户key
	public static final String SYSTEM_DEFAULT_TAIGET = "defaultid";
	// 最后读取的消息ID
	public static final String SYSTEM_MAX_ID = "maxid";
	// 记住上次的网络状态
	public static final String SYSTEM_NET_STATE = "netState";
	// 返回红点提示
	public static final String SYSTEM_DYNAMIC_LIST = "dynamiclist";
	// 实时更新消息的时间
	public static final String NEW_TIME = "new_time";

	// 教师社区详情的参数键
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_ID = "key_teacher_community_detail_id";
	/**
	 * Shares the long KEY_TEACHER_COMMUNITY_DETAIL_ prefix with the id key above, so these four
	 * keys cannot collide with the short keys such as "position".
	 */
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_TYPE = "key_teacher_community_detail_type";
	/**
	 * A third key under the same detail prefix, kept separate from the id and type keys.
	 */
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_IN_TC = "key_teacher_community_detail_in_tc";
	/**
	 * The fourth detail key; its value sits alongside the other three without overwriting them.
	 */
	public static final String KEY_TEACHER_COMMUNITY_DETAIL_SHOW_INPUTTEXT = "key_teacher_community_detail_show_inputtext";
	// 上传图片的数量上限
	public static int PIC_MAX_SIZE = 18;
	/**
	 * A limit of 9, half of PIC_MAX_SIZE (18).
	 */
	public static int PIC_MAX_SIZE_COOK = 9;
	/**
	 * A limit of 20, two above the general PIC_MAX_SIZE of 18.
	 */
	public static int PIC_MAX_SIZE_NEWS = 20;
	// 回复消息显示的条数
	public static int REPLY_MAX_SIZE = 10;
	// 固定Json成功的Code
	public static int JSON_CODE_SUCCESS = 0;

	// 记录视频录制时间
	public static int VIDEORECORD_TIME_PARENTS = 180;
	/**
	 * Same 180 as the parents value but a separate field, so each role's limit can be changed on
	 * its own. The social-homework limit is larger at 300.
	 */
	public static int VIDEORECORD_TIME_TEACHER = 180;
	/**
	 * Also 180. The three role limits currently match, and only VIDEORECORD_TIME_SOCIAL_HOMEWORK
	 * differs.
	 */
	public static int VIDEORECORD_TIME_MANAGER = 180;
	// 记录社交中视频作业录制时间
	public static int VIDEORECORD_TIME_SOCIAL_HOMEWORK = 300;

	// 获取当前时间
	public static final int GET_CURRENT_TIME = 110;

	// 不重置父类界面，只重置当前修改的数据
	public static final int RESULT_NO_REFRESH = 11;
	// 编辑后跳转回界面，重置信息
	public static final int RESULT_EIDTPAGE = 12;
	// 重置
	public static final int RESULT_REFRESH = -1;
	// 处理结果，表示成功
	public static final int RESULT_OK = 0;
	// 逻辑操作结果，头像修改成功
	public static final int RESULT_OPERATION_HEAD = 10006;
	// 逻辑操作结果，图片修改成功
	public static final int RESULT_OPERATION_IMAGE = 10002;
	// 逻辑操作结果，视频修改成功
	public static final int RESULT_OPERATION_VIDEO = 10003;
	// 逻辑操作结果，文本信息修改成功
	public static final int RESULT_OPERATION_TEXT = 10001;
	// 逻辑操作结果，拍照成功
	public static final int RESULT_OPERATION_IMAGE_TAKE = 10004;
	// 逻辑操作结果，拍视频成功
	public static final int RESULT_OPERATION_VIDEO_TAKE = 10005;
	// 逻辑操作结果，发布班级成功
	public static final int RESULT_ADD_ACCOUNT = 10007;
	// 逻辑操作结果，发布公告成功
	public static final int RESULT_ADD_ANNOUNCE = 10008;
	// 逻辑操作结果，发布作业成功
	public static final int RESULT_ADD_HOMEWORK = 10009;
	// 逻辑操作结果，发布相册成功,班级相册和校园相册都执行这个操作
	public static final int RESULT_ADD_ALBUMN = 10010;
	// 逻辑操作结果，发布成长积分成功，返回需要更新
	public static final int RESULT_ADD_POINT = 10011;
	// 逻辑操作结果，发布宝宝作品成功，需要刷新
	public static final int RESULT_ADD_BABYWORKS = 10012;
	// 操作结果，修改到园信息
	public static final int RESULT_MODIFY_CARD_PORTRAIT = 10013;
	// 逻辑操作结果，家长从相册选取视频作业
	public static final int RESULT_SELECT_VIDEO = 10014;
	// 逻辑操作结果，家长从裁剪界面退出
	public static final int RESULT_TRIM_VIDEO = 10015;

	// 选择宝宝秀
	public static final int SELECT_BABY_SHOW = 0;
	// 选择创意留言
	public static final int SELECT_BABY_MESSAGE = 1;
	// 全部动态
	public static final int ALL_DYNAMIC = 0;

	// 允许自定义一级按钮数量，如果我们的按钮只有2排3个，只设置为6个
	public static final int MODULESNUM = 1;
	// 用于定义MainActivity中模块类型的值
	// 常用模块
	public static final int APP_COMMON = 4;
	// 家长端
	public static final int APP_PARENTS = 3;
	// 老师端
	public static final int APP_TEACHER = 2;
	// 管理端
	public static final int APP_MANAGER = 1;
	// 我的汇报（后勤）
	public static final int APP_REAR = 5;

	// 登录
	public static final int LOGIN = 1000;
	// 校园信息
	public static final int INFO_SCHOOL = 1001;
	// 班级信息
	public static final int INFO_CLASSINFO = 1002;
	// 学生进出
	public static final int GET_STUDENT_INOUT = 1005;
	// 单个宝贝进出
	public static final int INFO_SINGLE_STUDENT = 1004;
	/**
	 * Uses 1006, directly after GET_STUDENT_INOUT (1005) and INFO_SINGLE_STUDENT (1004) in the
	 * 1000-range request ids.
	 */
	public static final int SINGLE_STUDENT_INOUT = 1006;
	// 宝贝详情
	public static final int GET_STUDENT_PARENTS = 1007;
	// 老师所有接口
	public static final int GET_TEACHER_ALLCLASS = 1008;
	// 家长所有接口
	public static final int GET_PARENTS_ALLSTUDENT = 1009;
	// 修改头像
	public static final int MODIFY_HEAD = 1011;
	// 添加亲友共享和教师共享
	public static final int ADD_PARENT = 1010;
	// 发布点赞和评论
	public static final int REPLY_GOOD = 1;
	/**
	 * Pairs with REPLY_GOOD: 1 marks a like and 2 a comment. Both values also occur in other
	 * groups of this class.
	 */
	public static final int REPLY_COMMENT = 2;
	// 签到进出
	public static final int SIGN_INOUT = 1012;
	// 单个学生积分
	public static final int SINGLE_STUDENTI_POINT = 1013;

	// 家长的蓝色消息列表
	// 通知信息
	public static final int CLASS_NOTICE = 3;
	// 课程表信息
	public static final int CLASS_COURSE = 5;
	// 食谱信息
	public static final int CLASS_COOK = 6;
	// 班级空间
	public static final int CLASS_SPACE = 7;
	// 班级相册
	public static final int CLASS_ALBUMN = 8;
	// 班级作业
	public static final int CLASS_HOMEWORK = 9;
	// 出勤情况
	public static final int CLASS_ABSENCE = 10;
	// 个人积分
	public static final int CLASS_POINT = 11;

	// 学校的相册信息
	public static final int SERVER_ALBUMN_SCHOOL = 6;
	/**
	 * Paired with SERVER_ALBUMN_SCHOOL (6). These two reuse the numbers of CLASS_COOK (6) and
	 * CLASS_SPACE (7), so only the group gives a value its meaning.
	 */
	public static final int SERVER_ALBUMN_HOME = 7;

	// 上传宝宝秀
	public static final int UPLOAD_BABYSHOW = 19;
	// 添加宝宝作品
	public static final int UPLOAD_BABYWORKS = 21;

	// 校园共享
	public static final int SCHOOL_PARENTS_SHARE = 22;

	/**
	 * Attendance sign states stored as ints from 0 to 4.
	 */
	public static final int SIGN_INIT = 0;// 初始化
	/**
	 * SIGN_IN (1) and SIGN_OUT (2) are adjacent values, and SIGN_INIT (0) is the state before
	 * either.
	 */
	public static final int SIGN_IN = 1;// 进
	public static final int SIGN_OUT = 2;// 出
	/**
	 * Absence (3) and leaving (4) follow the in/out pair, which keeps the five states contiguous.
	 */
	public static final int SIGN_ABSENCE = 3;// 休假
	public static final int SIGN_LEFT = 4;// 离园

	// 学校动态
	public static final int SCHOOL_NEWS = 12;
	// 教师自己的网络考勤和成长积分等
	public static final int STAFF_INFO = 13;
	// 班级优秀作品
	public static final int BABY_WORKS = 14;
	// 查看最新动态
	public static final int LATEST_SHOW = 15;
	// 乐园资源
	public static final int PARADISE_RES = 16;
	// 学校表演
	public static final int TOP_SHOW = 17;
	// 个人表演
	public static final int PERSONAL_SHOW = 18;
	// 删除宝贝表演
	public static final int DEL_BABYSHOW = 23;

	// 校园相册，校园共享
	public static final int ALBUMN_SCHOOL = 1;

	// 头像偏好键
	public static final String PREF_HEAD = "head";

	// 乐园资源
	public static final int PARADISE_SONG = 1;
	/**
	 * Resource categories count up from PARADISE_SONG (1) through PARADISE_POEM (5) with no gaps.
	 */
	public static final int PARADISE_STORY = 2;
	public static final int PARADISE_CARTOON = 3;
	public static final int PARADISE_ENG = 4;
	public static final int PARADISE_POEM = 5;
	/**
	 * Not a sixth category but a count of 20, held apart from the category ids 1 to 5 above.
	 */
	public static final int COUNT_PARADISE = 20;
	// 获取最新消息
	public static final int GET_LATEST_MESSAGE = 1017;
	// 取单个教师回复
	public static final int GET_SINGLE_REPLY = 1022;
	// 获取验证码
	public static final int GET_VALIDATE_CODE = 1023;
	// 校验验证码
	public static final int VALIDATE_CODE = 1024;
	// 回复你的信箱
	public static final int REPLY_MESSAGE = 1021;
	// 到达所有班级动态
	public static final int GET_LATEST_SHARE = 1020;
	// 提交假条
	public static final int CONFIRM_LEAVE = 1027;
	// 社交，发布消息，班级空间
	public static final int SEND_MESSAGE = 1018;
	// 家长联系老师
	public static final int PARENTS_CONNECT_TEACHER = 1016;
	// 我的成绩
	public static final int GET_PRIVATE_POINT = 1026;
	// 成绩图表
	public static final int GET_SCORECHART = 1026;
	// 修改密码
	public static final int MODIFY_PWD_BYCODE = 1025;
	// 请假休假
	public static final int ASK_FOR_LEAVE = 1028;

	// 显示模式
	public static final int REQUEST_FORWARD_OLD = 0;
	/**
	 * Numeric twin of FORWARD_LATEST ("true"): 1 stands for the latest direction and 0 for the
	 * older one.
	 */
	public static final int REQUEST_FORWARD_LATEST = 1;
	// 获取考勤
	public static final int GET_ATTENDENCE_REPORT = 5003;
	// 获取课程表
	public static final int GET_CLASSES_REPORT = 5002;
	// 获取老师汇报
	public static final int GET_TEACHERS_REPORT = 5001;
	// 获取业务请求推送
	public static final int GET_BUSINESS_REQUEST = 5004;
	// 获取代办事项
	public static final int GET_PARENT_FEED = 5005;
	// 获取评价游记
	public static final int GET_COMMENT_REPORT = 5006;
	// 获取单个老师的评价
	public static final int GET_SINGLETEACHER_COMMENT = 5007;
	// 获取食谱
	public static final int GET_DETAIL_COOK = 5008;
	// 发表食谱评论
	public static final int POST_DETAIL_COOK = 5009;
	// 删除菜谱评论
	public static final int POST_DELETE_COOK = 5010;
	// 获取班级同学
	public static final int GET_STUDENT_BYCLASS = 5011;
	// 按班级获取学生
	public static final int GET_STUDENTS_BYCLASSID = 3002;
	// 会话校验
	public static final int SESSION_VALIDATE = 24;
	// 学校信息
	public static final int SCHOOL_INFO = 25;
	// 请求老师通讯录
	public static final int TEACHER_CONNECT_TEACHER = 1014;
	// 请求家长通讯录
	public static final int TEACHER_CONNECT_PARENTS = 1015;
	// 请求学生通讯录
	public static final int TEACHER_CONNECT_STUDENT = 10155;
	// 教师积分
	public static final int TEACHER_POINT = 26;
	// 获取老师视频列表
	public static final int GET_OLVIDEOLIST = 7004;
	// 课程
	public static final int DETAIL_COURSE = 1027;
	// 食谱
	public static final int DETAIL_COOK = 1019;
	// 获取宝宝健康
	public static final int GET_BABYHEALTH_LIST = 100200;
	// 添加宝宝健康
	public static final int ADD_BABYHEALTH = 10021;
	// 删除宝宝健康
	public static final int DELETE_BABYHEALTH = 100201;
	// 消息提醒
	public static final int GET_REMIND_BUSINESS = 10022;
	// 学生喜报
	public static final int GET_STUDENT_CARDS = 10023;
	// 支付
	public static final int GET_PAY = 10024;
	// ALIPAY
	public static final int PAY_ALIPAY = 10025;
	// 老师提交进度
	public static final int SUBMIT_TEACH_PLAN = 10026;
	// 获取教师出勤列表
	public static final int GET_TEACHER_ATTENDANCE = 10027;
	/**
	 * GET_EXAMLIST (10026), GET_CLASS_RESULT (10027) and GET_STUDENT_RESULT (10028) form one block
	 * of consecutive values.
	 */
	public static final int GET_CLASS_RESULT = 10027;
	public static final int GET_STUDENT_RESULT = 10028;
	public static final int GET_EXAMLIST = 10026;
	// 初始化绑定
	public static final int GET_INIT_BIND = 7002;

	// 添加家长权限标识
	public static final String PRIVILEGE_ONLINEVIDEO = "online_video";
	//获取学校的权限
	public static final int GET_SCHOOL_PRIVILEGES = 70030;
	//获取单个家长的权限
	public static final int GET_STUDENT_PRIVILEGES = 70031;
	public static final int fish = 502;
	// 支付动作
	public static final String ACTION_PAY = "NorvoNix_Pay";
	// 充值消费记录
	public static final int RECHARGE_TYPE_VIP = 1;
	/**
	 * Recharge record types count up from RECHARGE_TYPE_VIP (1): 2 for one-card pay here and 3 for
	 * hot water below.
	 */
	public static final int RECHARGE_TYPE_ONECARD_PAY = 2;
	public static final int RECHARGE_TYPE_HOT_WATER = 3;

	// 裁剪请求码
	public static int REQUEST_CLIP = 2001;
}
