/*
 * Serializable model of one class as the server describes it. The JSON constructor fills it field
 * by field, and the no-argument constructor leaves every field at its default.
 */
package com.norvonix.primary.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassItem implements Serializable {

  /**
   * A fixed serial version keeps earlier serialized instances readable as long as the fields stay
   * compatible.
   */
  private static final long serialVersionUID = -8003417151171632416L;
  /**
   * 班级id
   */
  public long class_id;
  /**
   * 班级名称
   */
  public String class_name;
  /**
   * 班级类型
   */
  public String class_type;
  /**
   * 班级状态
   */
  public int class_state;
  /**
   * 学校id
   */
  public String school_id;
  /**
   * 年级
   */
  public String grade_name;
  /**
   * 学生数量
   */
  public int student_number;
  /**
   * 老师数量
   */
  public int teacher_number;
  /**
   * 缺席数量
   */
  public int absence_count;
  /**
   * 出勤数量
   */
  public int attend_school;


  public long getClass_id() {
    return class_id;
  }

  public void setClass_id(long class_id) {
    this.class_id = class_id;
  }


  public String getClass_name() {
    return class_name;
  }

  public void setClass_name(String class_name) {
    this.class_name = class_name;
  }

  public String getClass_type() {
    return class_type;
  }

  public void setClass_type(String class_type) {
    this.class_type = class_type;
  }

  public int getClass_state() {
    return class_state;
  }

  public void setClass_state(int class_state) {
    this.class_state = class_state;
  }

  public String getSchool_id() {
    return school_id;
  }

  public void setSchool_id(String school_id) {
    this.school_id = school_id;
  }

  public boolean isMain() {
    return isMain;
  }

  public void setMain(boolean main) {
    isMain = main;
  }

  /**
   * 对应 is_main 字段
   */
  public boolean isMain;


  public ClassItem() {
  }

  /**
   * Each key is read with an opt method, so a missing key yields 0, false or an empty string
   * instead of an error. school_id is read as a string. A null target throws NullPointerException
   * on the first read.
   */
  public ClassItem(JSONObject target) {
    class_id = target.optLong("class_id");
    class_name = target.optString("class_name");
    class_type = target.optString("class_type");
    class_state = target.optInt("class_state");
    school_id = target.optString("school_id");
    grade_name = target.optString("grade_name");
    student_number = target.optInt("student_number");
    teacher_number = target.optInt("teacher_number");
    absence_count = target.optInt("absence_count");
    attend_school = target.optInt("attend_school");
    // The JSON key is "is_main", while the field is isMain and is reached through isMain() and
    // setMain.
    isMain = target.optBoolean("is_main");
  }
}
