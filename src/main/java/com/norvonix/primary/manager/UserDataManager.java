/*
 * Holds the logged-in session's data in one process-wide instance: the user, the account type, the
 * selected school, class and student, and lists that screens share. Server replies go through the
 * parse methods. These read the "target" object and replace the stored model only when the reply's
 * "code" is 0; login parsing checks only that "target" exists. getCurrentSchoolId and
 * getCurrentClassid then read from the school and class, or from the student, depending on the
 * account type set at login, so those objects must be parsed before the ids are requested. Getters
 * return the stored objects themselves, so a caller that changes a returned list changes the
 * shared state.
 */
package com.norvonix.primary.manager;

import com.norvonix.primary.component.ComponentParent;
import com.norvonix.primary.config.AppRightConfig;
import com.norvonix.primary.config.UpdateConfig;
import com.norvonix.primary.model.ClassItem;
import com.norvonix.primary.model.School;
import com.norvonix.primary.model.StudentItem;
import com.norvonix.primary.model.StudentListData;
import com.norvonix.primary.model.TeacherItem;
import com.norvonix.primary.model.User;
import com.norvonix.primary.model.immodel.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户相关的类
 *
 */
public class UserDataManager {

  /**
   * Created lazily by getInstance on its first call; the private constructor leaves getInstance as
   * the only way to obtain it.
   */
  private static UserDataManager instance = null;
  /**
   * Copied from User.account_type by parseLoginJsonObject. Values 1, 2 and 3 decide where
   * getCurrentSchoolId and getCurrentClassid read from, and any other value makes both return 0.
   */
  private int appType;

  /**
   * Null until setUser runs or a login reply carries a "target" object; isSystemImAccount reads
   * its sys_imaccounts directly.
   */
  private User user;
  private School school;
  private ClassItem classiterm;
  private StudentItem studentiterm;
  private String allTeacherAddress;

  /**
   * The collections and configs start as empty objects rather than null, so their getters can be
   * used before any data has arrived.
   */
  private ArrayList<ComponentParent> componentParents = new ArrayList<>();
  private AppRightConfig appRight = new AppRightConfig();
  private UpdateConfig updateconfig = new UpdateConfig();
  private List<UserInfo> imUserInfoList = new ArrayList<>();
  private StudentListData studentListData = new StudentListData();
  private List<TeacherItem> teacherListData = new ArrayList<TeacherItem>();
  private List<TeacherItem> guardianListData = new ArrayList<TeacherItem>();
  private HashMap<String, String> privilegesMap = new HashMap<String, String>();

  private UserDataManager() {

  }

  /**
   * The first call builds the instance and every later call returns that same object.
   */
  public static UserDataManager getInstance() {
    if (instance == null) {
      instance = new UserDataManager();
    }
    return instance;
  }

  public String getAllTeacherAddress() {
    return allTeacherAddress;
  }

  public void setAllTeacherAddress(String allTeacherAddress) {
    this.allTeacherAddress = allTeacherAddress;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }

  public StudentItem getStudentiterm() {
    return studentiterm;
  }

  public HashMap<String, String> getPrivilegesMap() {
    return privilegesMap;
  }

  public void setPrivilegesMap(HashMap<String, String> privilegesMap) {
    this.privilegesMap = privilegesMap;
  }

  public UpdateConfig getUpdateconfig() {
    return updateconfig;
  }

  public void setUpdateconfig(UpdateConfig updateconfig) {
    this.updateconfig = updateconfig;
  }

  public AppRightConfig getAppRight() {
    return appRight;
  }

  public void setAppRight(AppRightConfig appRight) {
    this.appRight = appRight;
  }

  public School getSchool() {
    return school;
  }

  public void setSchool(School school) {
    this.school = school;
  }

  public ClassItem getClassiterm() {
    return classiterm;
  }

  public void setClassiterm(ClassItem classiterm) {
    this.classiterm = classiterm;
  }

  public void setStudentiterm(StudentItem studentiterm) {
    this.studentiterm = studentiterm;
  }

  public ArrayList<ComponentParent> getComponentParents() {
    return componentParents;
  }

  public void setComponentParents(ArrayList<ComponentParent> componentParents) {
    this.componentParents = componentParents;
  }


  public int getAppType() {
    return appType;
  }

  public void setAppType(Integer appType) {
    this.appType = appType;
  }

  public List<TeacherItem> getTeacherListData() {
    return teacherListData;
  }


  public List<TeacherItem> getGuardianListData() {
    return guardianListData;
  }

  public List<UserInfo> getImUserInfoList() {
    return imUserInfoList;
  }

  public void setImUserInfoList(List<UserInfo> imUserInfoList) {
    this.imUserInfoList = imUserInfoList;
  }


  public StudentListData getStudentListData() {
    return studentListData;
  }

  public void setStudentListData(StudentListData studentListData) {
    this.studentListData = studentListData;
  }

  /**
   * Delegates to StudentListData.getCount, so it reflects whichever object setStudentListData
   * stored last.
   */
  public int getStudentListSize() {
    return studentListData.getCount();
  }

  /**
   * 解析登录后的数据
   *
   * @param json
   * @param userpwd
   */
  public void parseLoginJsonObject(JSONObject json, String userpwd) {
    // Only "target" is read; "code" is not checked here. When "target" is absent, the previous
    // user and appType stay as they were.
    JSONObject data = json.optJSONObject("target");
    if (data != null) {
      user = new User(data, userpwd);
      // The account type taken from the new user decides the later school and class id lookups.
      appType = user.account_type;
    }
  }

  /**
   * 解析单个学生详细信息
   *
   * @param json
   */
  public void parseSingleStudentJsonObject(JSONObject json) {
    if (json != null) {
      // A reply without "code" defaults to 1 and counts as a failure, so only an explicit 0
      // replaces the stored student. A null json or any other code leaves it unchanged.
      int code = json.optInt("code", 1);
      if (code == 0) {
        JSONObject data = json.optJSONObject("target");
        setStudentiterm(new StudentItem(data));
      }
    }
  }

  /**
   * 解析单个学生信息然后不保持
   *
   * @param json
   */
  public StudentItem parseSingleStudentJsonObjectNoSave(JSONObject json) {
    // Parses like parseSingleStudentJsonObject but hands the result only to the caller; null means
    // json was null or code was not 0.
    StudentItem item = null;
    if (json != null) {
      int code = json.optInt("code", 1);
      if (code == 0) {
        JSONObject data = json.optJSONObject("target");
        item = new StudentItem(data);
      }
    }
    return item;
  }

  /**
   * 获取学校信息
   *
   * @param json
   */
  public void parseSchoolJsonObject(JSONObject json) {
    if (json != null) {
      int code = json.optInt("code", 1);
      // On any code other than 0 the previously stored school is kept.
      if (code == 0) {
        JSONObject data = json.optJSONObject("target");
        setSchool(new School(data));
      }
    }
  }

  /**
   * 获取班级信息
   *
   * @param json
   */
  public void parseClassInfosJsonObject(JSONObject json) {
    if (json != null) {
      int code = json.optInt("code", 1);
      // Same code-0 rule; on failure the previously stored class stays.
      if (code == 0) {
        JSONObject target = json.optJSONObject("target");
        setClassiterm(new ClassItem(target));
      }
    }
  }

  /**
   * 获取当前老师或者家长所在的学校id
   *
   * @return
   */
  public Long getCurrentSchoolId() {
    School school;
    StudentItem student;
    // Types 1 and 2 read the stored School's school_id and type 3 reads the stored student's; any
    // other type returns this 0. The object being read must already be set, because its field is
    // read without a null check. For example, appType 3 with a student whose school_id is 12
    // returns 12.
    Long currentSchoolid = 0l;
    // 按账号类型取学校或学生中的学校id
    if (getAppType() == 2) {
      school = getSchool();
      currentSchoolid = school.school_id;
    } else if (getAppType() == 1) {
      school = getSchool();
      currentSchoolid = school.school_id;
    } else if (getAppType() == 3) {
      student = getStudentiterm();
      currentSchoolid = student.school_id;
    }
    return currentSchoolid;
  }

  /**
   * 获取当前班级id
   *
   * @return
   */
  public Long getCurrentClassid() {
    ClassItem classitem;
    StudentItem student;
    // Types 1 and 2 box the stored ClassItem's long class_id, type 3 takes the student's class_id,
    // and other types return 0; the object read must be set first.
    Long currentClassid = 0l;
    // 按账号类型取班级或学生中的班级id
    if (getAppType() == 2) {
      classitem = getClassiterm();
      currentClassid = classitem.class_id;
    } else if (getAppType() == 1) {
      classitem = getClassiterm();
      currentClassid = classitem.class_id;
    } else if (getAppType() == 3) {
      student = getStudentiterm();
      currentClassid = student.class_id;
    }
    return currentClassid;
  }

  /**
   * 判断是否系统IM账号 是则是
   */
  public boolean isSystemImAccount(String imAccount) {
    // Scans user.sys_imaccounts and stops at the first match, so a user must be logged in. A null
    // imAccount returns false because String.equals(null) is false.
    boolean found = false;
    for (String accout : user.sys_imaccounts) {
      if (accout.equals(imAccount)) {
        found = true;
        break;
      }
    }
    return found;
  }
}
