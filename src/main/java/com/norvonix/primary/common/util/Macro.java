/*
 * Holds app-wide constants and mutable globals: warning flags, lifecycle stage codes, message
 * codes, runtime display and session values, and server endpoint URLs. Most endpoint fields are
 * built once, at class initialization, by appending a path to the api.url property. getApiUrl
 * reads that property from a classpath properties file into the shared pro cache, and
 * getPictureUrl and getMqttUrl read other keys from the same cache. Static fields initialize in
 * source order, so configFilePath and pro are declared before the first URL field calls getApiUrl.
 * The URL fields are public and non-final, so any class can read them or reassign them.
 */
package com.norvonix.primary.common.util;

import android.app.Activity;

import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Every member is static, so all state here is shared across the process and nothing belongs to an
 * instance.
 */
public class Macro {

	/**
	 * Warning types are bit values that can be combined with bitwise OR. Voice plus vibrate is
	 * 0x01 | 0x02 = 0x03, and (type & WARN_TYPE_VIBRATE) != 0 tests for vibrate. NONE is 0 and
	 * sets no bit.
	 */
	public static final int WARN_TYPE_NONE = 0;
	public static final int WARN_TYPE_VOICE = 0x01;
	public static final int WARN_TYPE_VIBRATE = 0x02;
	
	/**
	 * Each Activity lifecycle callback gets its own code from 1 to 7, and 0 matches none of them.
	 */
	public static final int ONCREATE = 1;
	public static final int ONSTART = 2;
	public static final int ONRESTART = 3;
	public static final int ONRESUME = 4;
	public static final int ONPAUSE = 5;
	public static final int ONSTOP = 6;
	public static final int ONDESTROY = 7;
	/**
	 * The leading slash makes Class.getResourceAsStream resolve from the classpath root rather
	 * than from this class's package directory.
	 */
	private static String configFilePath = "/assets/config.properties";
	/**
	 * Lazily filled cache shared by the three URL getters. It is null until the first load, and
	 * once assigned it is never reloaded, even if that load failed.
	 */
	private static Properties pro;
	/**
	 * Mutable runtime globals with starting values: an empty mode, zero width and height, and a
	 * density of 1.5 until something assigns them.
	 */
	public static String mode = "";
	public static int width = 0;
	public static int height = 0;
	public static float density =1.5f;
	public static final String SECRET = "YOUR_APP_SECRET";
	public static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * Static Activity reference shared app-wide. It starts as null, so readers must check it
	 * before use.
	 */
	public static Activity topAct = null;
	public static String userAgent = "";
	public static String token = "";
	public static boolean isRead = true; //判断教师的作业或反馈是否已读
	public static int msgType = 0; //0代表公告中心，1代表系统公告，2代表校园公告，3代表教师寄语，4代表宝贝记录
	public static boolean supportVibrator = false;

	/**
	 * Message codes are all distinct, but their hexadecimal order is broken. 0x109 is followed by
	 * 0x110 because 0x10A to 0x10F are skipped, the run stops at 0x114, then comes 0x122 and
	 * 0x123, then 0x115 to 0x118. When adding a code, choose a value that none of these twenty
	 * use.
	 */
	public static final int HTTP_IMAGE_SUCCESS = 0x00000101;
	public static final int REFRESH_CODE = 0x00000102;
	public static final int NETWORK_ERROR = 0x00000103;
	public static final int THUMBNAIL_NOTFOUND= 0x00000104;
	public static final int MSG_CONN_DISCONNECTED= 0x00000105;
	public static final int MSG_CONN_CONNECTED = 0x00000106;
	public static final int MSG_SHOW_PROGRESS = 0x00000107;
	public static final int MSG_CLOSE_PROGRESS = 0x00000108;
	public static final int FILE_NOT_FOUND = 0x00000109;
	public static final int HTTP_JSON_SUCCESS = 0x00000110;
	public static final int HTTP_JSON_EXCEPTION = 0x00000111;
	public static final int PHOTO_OBTAIN_SUCCESS = 0x00000112;
	public static final int HTTP_FILE_SUCCESS = 0x00000113;
	public static final int HTTP_FILE_FAILED = 0x00000114;
	public static final int MSG_REQUEST_CODE = 0x00000122;
	public static final int MSG_DELETE_CODE = 0x00000123;
	public static final int MSG_DYNAMIC_NEW = 0x00000115;
	public static final int MSG_CLASS_NEW = 0x00000116;
	public static final int MSG_MESSAGE_NEW = 0x00000117;
	public static final int MSG_LIVE_MESSAGE_NEW = 0x00000118;
	
	/**
	 * Fixed base address that, unlike the endpoint fields below, does not come from the properties
	 * file.
	 */
	public static final String DEFAULT_WEBURL = "http://www.schoolportal.example";
	
	/**
	 * SimpleDateFormat pattern for 24-hour hours and minutes; a quarter past nine in the evening
	 * formats as 21:15.
	 */
	public static final String DEFAULT_FORMAT = "HH:mm";

	/**
	 * Returns the api.url property and loads the properties file on the first call. The endpoint
	 * field initializers call this while the class is being initialized, so the file is read when
	 * the class is first used. Returns null if the key is absent.
	 */
	public static String getApiUrl() {
		if (pro == null) {
			// pro is assigned before loading. If loading throws, later calls see a non-null but
			// possibly empty cache and skip the reload.
			pro = new Properties();
			try {
				InputStream in = Macro.class.getResourceAsStream(configFilePath);
				try {
					pro.load(in);
				} finally {
					// The null check keeps close from running when the resource was not found.
					if (in != null) {
						in.close();
					}
				}
			} catch (IOException e) {
				// The IOException is only printed, and execution continues to the return, which
				// yields null for a key that was never loaded.
				e.printStackTrace();
			}
		}
		return pro.getProperty("api.url");
	}

	/**
	 * Reads picture.url from the same cache. The endpoint initializers call getApiUrl during class
	 * initialization, so pro is already set whenever another class calls this, and the load branch
	 * normally does not run.
	 */
	public static String getPictureUrl() {
		if (pro == null) {
			pro = new Properties();
			try {
				pro.load(Macro.class.getResourceAsStream(configFilePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pro.getProperty("picture.url");
	}

	/** The MQTT broker (mqtt.url) that announces bracelet firmware upgrades to DfuDemoActivity. */
	public static String getMqttUrl() {
		// Called only to make sure pro is filled; its return value is dropped.
		getApiUrl();
		return pro.getProperty("mqtt.url");
	}

	/**
	 * Asks the UserDataManager singleton on every call; nothing is cached here.
	 */
	public static int getCurrentAppRole() {
		return UserDataManager.getInstance().getAppType();
	}

	//微型官网
	public static String MicroOfficialWebsite = getApiUrl() + "mico/index.html";
	//登录
	public static String loginUrl = getApiUrl() + "phone/v1/login.do";
	//修改密码
	public static String chPasswordUrl = getApiUrl() + "phone/change_password.do";
	//修改密码的时候 获取验证码
	public static String getValidateCode = getApiUrl() + "phone/getvalidate_code.do";
	//验证老密码
	public static String validatePwdcode = getApiUrl()+"phone/validate_pwdcode.do";
	//获取验证码（不需要老密码）
	public static String getNewValidateCode = getApiUrl() + "phone/getnewvalidate_code.do";
	//验证新密码
	public static String validateNewPwdcode = getApiUrl()+"phone/validate_newpwdcode.do";
	//老用户（登录后）自己修改账号密码
	public static String modifySelfAccountUrl = getApiUrl()+"phone/v2/change_picture.do";
	//忘记密码
	public static String forgetPwd = getApiUrl()+"phone/forget_password.do";
	//通过验证码修改密码
	public static String modifypwdBycode =getApiUrl() +"phone/modifypwd_bycode.do";
	//获取用户权限
	public static String getPrivileges = getApiUrl() + "phone/get_user_right.do";
	//获取家长权限
	public static String getStudentPrivileges = getApiUrl() + "phone/v2/get_parent_right.do";
	//获取系统信息
	public static String getSystemAnnounce = getApiUrl() + "phone/get_system_announce.do";
	//获取学校信息
	public static String schoolInfoUrl = getApiUrl() + "phone/get_schoolinfo.do";
	//获取班级信息
	public static String classInfoUrl = getApiUrl() + "phone/get_singleclassinfo.do";
	//获取单个学生信息
	public static String singleStudentsUrl = getApiUrl() + "phone/get_studentinfo.do";
	//获取班主任信息
	public static String getTeacherByClassUrl = getApiUrl() + "phone/get_teachers_byclassId.do";
	//获取学生对应的所有家长
	public static String getStudentParentsUrl = getApiUrl() + "phone/get_parents_by_studentid.do";
	//检查更新
	public static String versionUrl = getApiUrl() + "phone/get_latestversion.do";
	/**
	 * Same endpoint name as versionUrl but under a v1 path segment. The two are separate fields.
	 */
	public static String versionUrlv1 = getApiUrl() + "phone/v1/get_latestversion.do";
	//帮助
	public static String fetchHelpUrl = "http://schoolportal.example/phelpdoc/";
	//获取帮助信息
	public static String getHelpUrl = getApiUrl() + "phone/get_help.do";
	//校园公告
	public static String announceURL = getApiUrl() + "phone/get_announce.do";
	//关于系统
	public static String fetchAboutUrl = getApiUrl() + "phone/get_about.do";
	//教学分享
	public static String fetchTeachShare = getApiUrl() + "m/teachings/";
	//注册
	public static String fetchRegisterUrl = getApiUrl() + "mobile/prevenroll.html";
	/**
	 * Ends in a slash, so any text a caller appends becomes a further path segment.
	 */
	public static String fetchSchoolViewUrl = getApiUrl() + "phone/school/info/";
	//上传头像
	public static String uploadUrl = getApiUrl() + "phone/upload.do";
	//多张上传
	public static String multiuploadUrl = getApiUrl()+"phone/multiupload.do";
	//获取图片
	public static String getPicInfoUrl = getApiUrl() + "phone/get_picture_info.do";
	//点评学生
	public static String commentStudentUrl = getApiUrl() + "phone/comment_student.do";
	//获取学生点评
	public static String getCommentUrl = getApiUrl() + "phone/get_comment_student.do";
	//学生成绩详情
	public static String getStudentResultDetail = getApiUrl() + "phone/get_student_result_detail.do";
	//获取班级排名
	public static String getClassResultList = getApiUrl() + "teacher/phone/get_class_result_list.do";
	//增加家长
	public static String addParents = getApiUrl() + "parent/phone/add_parent.do";
	//修改家长
	public static String modifyParents = getApiUrl() + "parent/phone/modify_parent.do";
	//删除家长
	public static String deleteParents = getApiUrl() + "parent/phone/delete_parent.do";
	//意见反馈
	public static String feedBackUrl = getApiUrl()+"/phone/feedback_suggest.do";
	//教师获取所有班级
	public static String multyClassInfoUrl = getApiUrl() + "teacher/phone/get_multiclass.do";
	//教师获取某个班级下的学生
	public static String classStudentsUrl = getApiUrl() + "teacher/phone/get_students_byclassid.do";
	//教师上传学生一条进出信息
	public static String uploadInoutUrl = getApiUrl() + "teacher/phone/signinout.do";
	//教师获取当天的进出信息
	public static String getClassInOutUrl = getApiUrl() + "teacher/phone/getsignlist.do";
	//获取班级中所有家长信息
	public static String classParentsUrl = getApiUrl() + "teacher/phone/get_parents_byclassid.do";
	public static String schoolTeachersUrl = getApiUrl() + "teacher/phone/getteachers.do";
	//学校离校信息
	public static String schoolLeftUrl = getApiUrl() + "teacher/phone/get_school_leave.do";
	public static String parentLeftUrl = getApiUrl() + "teacher/phone/get_leftparents_byschoolid.do";
	//得到班级请假信息
	public static String getAbsenceUrl = getApiUrl() + "teacher/phone/get_absense.do";
	//家长请假
	public static String requestAbsence = getApiUrl() + "parent/phone/request_absense.do";
	//确认请假
	public static String confirmAbsenceUrl = getApiUrl() + "teacher/phone/confirm_absense.do";
	//撤销确认
	public static String revokeconfirm = getApiUrl() + "api/cancelAbsence.json";
	
	//菜谱
	public static String cookUrl = getApiUrl() + "phone/get_cook.do";
	//公告
    public static String publishannounceURL = getApiUrl()+"phone/publish_announce.do";
    
    //向学生发布公告
    public static String publicshPicAnnounceURLToStudent = getApiUrl()+"/phone/publish_students_announce.do";
	//课程
	public static String courseUrl = getApiUrl() + "phone/get_course.do";
	public static String uploadTeachUrl = getApiUrl() + "teacher/phone/create_course.do";
	//学校老师请假情况
	public static String teaequestAbsence = getApiUrl()+"phone/teachers/students_absence";
	//老师点评学生及学校教师积分
	public static String getTeacherPoints = getApiUrl() +"phone/teachers/points";
	//获取班级相册
	public static String classalbumnUrl = getApiUrl() + "phone/get_albumns.do";
	//设置菜谱图片
	public static String setCookPic = getApiUrl() + "teacher/phone/create_cook.do";
	//获取单个宝贝的所有老师
	public static String getAllTeacherByStudentid = getApiUrl() + "parent/phone/get_teachers_by_stuid.do";
	//发送聊天消息
	public static String sendMessageUrl = getApiUrl()+"phone/send_message.do";
	//获取最新聊天纪录
	public static String getLatestMessageUrl = getApiUrl()+"phone/receive_message.do";
	//获取最新分享纪录
	public static String getLatestShareinfoUrl = getApiUrl()+"phone/get_share.do";
	//回复聊天消息
	public static String replyMessageUrl = getApiUrl()+"phone/reply_message.do";
	//获取留言
	public static String getSingleReply = getApiUrl() + "phone/get_single_reply.do";
	//删除消息
	public static String deleteBusiness = getApiUrl()+"phone/delete_business.do";
   //获取班级留言
	public static String getClassComment = getApiUrl()+"phone/get_class_comment.do";
	  //发布班级作业
    public static String publicHomeWorkUrl = getApiUrl()+"phone/publish_homework.do";
    //发布班级作业图片
    public static String publicPicHomework = getApiUrl()+"phone/homeworkmultiupload.do";
    //获取班级的作业
    public static String classalhomeworkUrl = getApiUrl()+"phone/get_homework.do";
	//上传考勤记录
    public static String uploadLatestAttendence = getApiUrl() + "hardware/upload_attendence.do";
    //全校考勤
    public static String getAllExternAttendance = getApiUrl() + "teacher/phone/school_attendance";
    /**
     * Sits under the master prefix, like the report endpoints further down.
     */
    public static String getParentFeed = getApiUrl() + "master/phone/get_parent_feed.do";
    //住校生考勤
    public static String getAllResidentAttendance = getApiUrl() + "teacher/phone/residents";
	//获取详细的菜谱评论
	public static String getDetailCook = getApiUrl() + "phone/cooks/reply";
	//发布菜谱评论
	public static String postDetailCookReply = getApiUrl() + "phone/cooks/reply";
	//删除菜谱评论
	public static String postDeleteCookReply = getApiUrl() + "phone/cooks/reply/delete";
	//公告
	public static String getAnnounce = getApiUrl() + "api/announces.json";
//学生考勤
	public static String getAttentceReport = getApiUrl() + "master/phone/get_attendence_report.do";
    //宝贝成长记录
	public static String getGrowupRecord = getApiUrl() + "phone/get_growup_record.do";
    //考试
	public static String getExamList = getApiUrl() +"phone/v1/get_all_exams.do";
    //成绩表
	public static String fetchScoreChart = getApiUrl() +"phone/v1/student_score_report";
	//刷卡卡列表
	public static String getCradList = getApiUrl()+"phone/get_cardlist.do";
	//绑定卡
	public static String bangdingCard = getApiUrl()+"phone/v2/bind_cardno.do";
	//启用和禁用卡
	public static String enable_or_disable = getApiUrl()+"phone/v2/set_cardstate.do";
	//潜在vip
	public static String getVipDifference = getApiUrl() + "phone/get_disparity";
	
	//业务分析排序
	public static String getBusinessReport = getApiUrl() + "master/phone/get_analyse_sort.do";
	//老师统计
	public static String getTeachersReport = getApiUrl() + "master/phone/get_teachers_report.do";
	//班级统计
	public static String getClassesReport = getApiUrl() + "master/phone/get_classes_report.do";
	//学生评论
	public static String getCommentsReport = getApiUrl() + "master/phone/get_comments_report.do";
	//老师点评学生详情
	public static String getSingleTeacherComment = getApiUrl() + "master/phone/get_singleteacher_comment.do";
	//班级统计详情
	public static String getClassStatDetail = getApiUrl() + "master/phone/get_singleclass_state.do";
	//老师详情
	public static String getDetailTeacher = getApiUrl() + "master/phone/get_single_teacher.do";
	//学校状态统计
	public static String getSchoolstate = getApiUrl() + "master/phone/get_school_state.do";
	//老师缺勤
	public static String getTeacherAttendances = getApiUrl() + "master/phone/get_teacher_absence.do";
	//获取可发布的分类
	public static String quanxian = getApiUrl() + "api/category/getPublishCategory";
	//分类内容
	public static String catcontent = getApiUrl() + "api/phone/catcontent";
	public static String sign = getApiUrl() +"api/sign.json";
	//今日老师打卡状况
	public static String getTeacherAttendanceToday = getApiUrl() +"api/teachers/todayattndstate.json";
	//获取推送配置信息
	public static String getPushConfig = getApiUrl()+"api/push_config";
	//绑定用户与推送平台的关系信息
	public static String getInitBind = getApiUrl()+"interface/push/push_bind_init.do";
	//家长确认通知
	public static String confirmNotice = getApiUrl()+"parent/phone/confirm_classevent.do";
	public static String fetchUnconfirmNames = getApiUrl()+"teacher/phone/get_unconfirm_event.do";
	public static String getOlVideoList = getApiUrl()+"interface/get_online_list.do";
    public static String getSchoolNews = getApiUrl()+"phone/get_schoolnewslist.do";
    public static String getStaffInfo = getApiUrl()+"phone/get_staffinfolist.do";
    public static String getBabyWorks = getApiUrl()+"phone/get_babyworkslist.do";
    public static String getLatestShow =getApiUrl()+"phone/get_latest_show_list";
    public static String getParadiseRes =getApiUrl()+"phone/get_paradise_media";
    public static String countParadiseLikeOrPlay=getApiUrl()+"phone/commit_praise_play_count";
    public static String getTopShow=getApiUrl()+"phone/get_top_show_list";
    public static String getPersonalShow =getApiUrl()+"phone/get_personal_show_list";
    public static String uploadBabyShow=getApiUrl()+"phone/upload_paradise_show";
    public static String uploadFiles=getApiUrl()+"api/files/upload";
    public static String delBabyShow = getApiUrl()+"phone/del_show";
    public static String sessionValidate=getApiUrl()+"phone/token/validate";
    public static String getRepair=getApiUrl()+"api/repair";
    public static String repairOpt = getApiUrl()+"api/repair/opt";
    
    
    /**
     * This path starts with a slash, unlike most entries. If api.url already ends in one, the
     * joined URL has two slashes in a row. The next two fields and a few others, such as
     * commentTeacher, work the same way.
     */
    public static String getAbsences=getApiUrl()+"/api/absences";
    
    public static String absencesOpt = getApiUrl()+"/api/absence/opt"; 
    public static String getOneAbsence = getApiUrl()+"/api/absence/query";
	public static String getParentMessage =getApiUrl()+"api/parentMsgs";
    public static String uploadBabyWorks=getApiUrl()+"phone/publish_babyworks";
    public static String get_growthList =getApiUrl()+"phone/get_growth.do";
    /**
     * Builds the same URL as getStudentPrivileges. The fields are independent, so reassigning one
     * leaves the other unchanged.
     */
    public static String get_parent_right=getApiUrl()+"phone/v2/get_parent_right.do";    
    public static String get_business_state=getApiUrl()+"phone/get_business_state.do";    
    public static String get_student_card=getApiUrl()+"phone/get_stu_cardlist.do"; 
	/**
	 * Unversioned path; bangdingCard above points at the v2 path of the same name.
	 */
	public static String bind_card = getApiUrl() + "phone/bind_cardno.do";
	public static String focusStudentsUrl = getApiUrl() + "parent/phone/get_focusstudents.do";
	public static String getSingleStudentInout = getApiUrl() + "parent/phone/get_student_inout.do";
    public static String modify_card=getApiUrl()+"phone/mod_card.do"; 
    public static String upload_growth=getApiUrl()+"phone/upload_growth.do"; 
    public static String get_adcontent=getApiUrl()+"phone/get_adcontent.do"; 
    public static String get_class_usage=getApiUrl()+"phone/get_class_usage.do"; 
	public static String invit_parent=getApiUrl()+"phone/invit_parent.do";
    public static String get_joinlist=getApiUrl()+"phone/get_joinlist.do";
    /**
     * Same path as get_business_state above, stored in a separate field with an equal value.
     */
    public static String getRedPoint = getApiUrl()+"phone/get_business_state.do";
    public static String check_join = getApiUrl() + "weixin/reg_state_change.do";
    /**
     * Unversioned path; enable_or_disable above uses the v2 form of the same name.
     */
    public static String set_cardstate = getApiUrl() + "phone/set_cardstate.do";
    public static String modify_stuinfo = getApiUrl() + "phone/modify_stuinfo.do";
    public static String commentTeacher = getApiUrl() + "/parent/phone/comment_teacher.do";
    public static String feedLeaveMessage = getApiUrl() + "parent/phone/leave_message.do";
    public static String getParentSelfFeed = getApiUrl() + "parent/phone/getleave_message.do";
    /**
     * Has no .do suffix and no trailing slash; it is just pay under the API base.
     */
    public static String payUrl = getApiUrl() + "pay";
	public static String getSingleAbsence = getApiUrl() + "parent/phone/get_singleabsense.do";
	public static String getBabyCenters = getApiUrl() + "api/babyCenters.json";
	public static String getAbsenceByParentID = getApiUrl() + "parent/phone/get_studentabsense.do";
	public static String getAbsenceByStudentID = getApiUrl() + "/phone/parent/v1/get_studentabsense.do";
    /**
     * Like shareUrl on the next line, this ends in a slash, so the caller appends the item segment
     * after it.
     */
    public static String shareShowUrl = getApiUrl() + "share/show/";
    public static String shareUrl= getApiUrl() + "share/albumn/";
	public static String allstudentsUrl = getApiUrl()+"hardware/get_stucards_byschoolid.do";
	public static String getGroup = getApiUrl() + "phone/get_team.do";
	public static String appModules = getApiUrl() + "api/appModules";
	//一卡通接口
	public static String ONE_CARD_API = getApiUrl() + "api/cardbucket/dispatcher";
	/**
	 * Shares the api/cardbucket prefix with ONE_CARD_API and differs only in the last segment.
	 */
	public static String get_oneCard_config = getApiUrl() + "api/cardbucket/config";
	//按学生查询分类内容
	public static String queryByStudentId = getApiUrl() + "api/catcontent/query";
	//学校教师编制
	public static String getTeacherList = getApiUrl() + "phone/get_teacher_list.do";
	//产品模块
	public static String getModules = getApiUrl() + "api/app/modules";
	
	//成绩分析
	public static String scoreAnalysis = getApiUrl() + "module/score/page/phoneScore.html";
	//学生考勤
	public static String studentClassAttendance = getApiUrl() + "teacher/phone/student_list";
	/**
	 * Sits under phone/students, not teacher/phone like studentClassAttendance above.
	 */
	public static String studentAttendance = getApiUrl() + "phone/students/in_out_records";
	//发布班级相册
	public static String publishAlbumn = getApiUrl() + "phone/add_albumn.do";
	
	//元高分
	public static String YuanGaoFen_Parent = "http://www.scoreportal.example/interface/user_system/parents__Automatic_landing";
	/**
	 * Absolute address on a separate host, not built from api.url, so editing the properties file
	 * does not move it. The same holds for the parent entry above.
	 */
	public static String YuanGaoFen_Teacher = "http://www.scoreportal.example/interface/user_system/teacher_Automatic_landing";
	//宿舍报修
	public static String getRepairDetail = getApiUrl()+"api/repair/detail";
	public static String getRepairTopic = getApiUrl()+"api/repair/repairTopic";
	/**
	 * Built from the same path as getRepair, so the two fields hold equal strings.
	 */
	public static String repairCommit = getApiUrl()+"api/repair";
	
    // 多角色老师
	public static boolean isMultiTargetID() {
		// Returns true only when a user is logged in and has more than one target id. A null user,
		// or an array of length 0 or 1, gives false.
		User user = UserDataManager.getInstance().getUser();
		boolean multied = false;
		if (user != null) {
			long[] targetArray = user.target_id;
			if (targetArray.length > 1) {
				multied = true;
			}
		}
		return multied;
	}

}
