/*
 * Holds the signed-in account's profile, filled in by one constructor from a login response JSON
 * object plus the password the user entered. The constructor reads every key with lenient opt
 * lookups, so a missing key leaves 0, an empty string or false rather than throwing. It also
 * parses the comma-separated type list and the target id array. It then publishes the server token
 * to the static Macro.token and picks a default target id from the response or from stored
 * preferences, depending on account type.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.ShareUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * User 登陆用户实体类.
 */
public class User implements Serializable {

  /**
   * Fixed so the serialized form keeps one identity; changing it makes previously serialized User
   * objects fail to deserialize.
   */
  private static final long serialVersionUID = -7083256899983739061L;

  public String name; // 登录者姓名
  public String password; // 登录密码
  public String gender; // 性别.
  public long account_id; // 登录者account_id
  public String account_no; // 登录帐号
  public int account_type; //帐户类型
  public int[] account_types; // 账号类型
  public String relation; // 登录账号的关系
  public String staff_no;
  public long picture_id; // 头像id
  public String picture_url; // 头像url
  public long[] target_id; // 班级id
  public Long school_id; // 学校id
  public String token; // 服务端动态token
  public long default_target_id; // 默认登录的班级或者部门id
  public String hk_accessToken;
  public boolean isinout;
  public boolean isfirst;

  public String im_id;
  public String im_user_sign;
  /**
   * Transient, so it is not serialized and is null on a deserialized copy.
   */
  public transient Bitmap bitmap;
  public String[] sys_imaccounts;
  // 拉取的班级列表
  public ArrayList<ClassItem> classList;

  private String position; // 部门

  public String getPosition() {
    return position;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public int getPoint() {
    return point;
  }

  public void setPoint(int point) {
    this.point = point;
  }

  public String getPoint_name() {
    return point_name;
  }

  public void setPoint_name(String point_name) {
    this.point_name = point_name;
  }

  /**
   * Never set by the constructor; these keep 0 and null until the setters are called.
   */
  public int point;
  public String point_name;

  public User(JSONObject obj, String userpwd) {
    account_id = obj.optLong("account_id");
    account_no = obj.optString("account_no");
    name = obj.optString("name");
    account_type = obj.optInt("account_type");

    String types = obj.optString("account_types");

    // account_types stays null when the key is missing or empty; a value such as "1,3" becomes {1,
    // 3}, while a piece that is not a plain integer, such as " 3", makes Integer.parseInt throw
    // NumberFormatException.
    if (!TextUtils.isEmpty(types)) {
      String[] types_s = types.split(",");

      account_types = new int[types_s.length];

      for (int i = 0; i < types_s.length; i++) {
        account_types[i] = Integer.parseInt(types_s[i]);
      }

    }

    relation = obj.optString("relation");
    gender = obj.optString("sex");
    isfirst = obj.optBoolean("is_first");
    isinout = obj.optBoolean("parent_inout");
    staff_no = obj.optString("staff_no");
    im_id = obj.optString("im_id");
    im_user_sign = obj.optString("im_user_sign");
    hk_accessToken = obj.optString("hk_access_token");

    JSONArray t_array = obj.optJSONArray("target_id");
    // target_id stays null when the array is missing or empty, which the default-target choice
    // below relies on.
    if (t_array != null && t_array.length() > 0) {
      int len = t_array.length();
      long[] _ids_ = new long[len];
      for (int i = 0; i < len; i++) {
        long _id = t_array.optLong(i);
        _ids_[i] = _id;
      }
      target_id = _ids_;
    }
    picture_id = obj.optLong("picture_id");
    picture_url = obj.optString("picture_url");
    // optLong yields 0 for a missing key, so school_id is never null after this constructor even
    // though it is a boxed Long.
    school_id = obj.optLong("school_id");
    token = obj.optString("token");
    // Static, shared state: each new User overwrites the token held in Macro, so the most recently
    // built one wins.
    Macro.token = token;
    password = userpwd; // 登录密码.

    // target_id may be absent from the response
    default_target_id = target_id != null ? target_id[0] : 0;
    // Only account type 3 keeps the first response target id; any other type replaces it with the
    // stored "classId" preference, so with target_id {12, 40} a type 3 account gets 12 while a
    // type 1 account gets the saved value.
    if (account_type != 3) {
      default_target_id = ShareUtil.getInstance().getLong("classId");
    }

    // 系统账号
    String sys_str = obj.optString("sys_imaccounts", "");
    // Splitting an empty string yields one empty element, so sys_imaccounts is never null and
    // holds {""} when the key is absent.
    sys_imaccounts = sys_str.split(",");
    // 部门
    position = obj.optString("position", "");
  }

  public void setAccount_no(String account_no) {
    this.account_no = account_no;
  }

  public long getAccount_id() {
    return account_id;
  }

  public void setAccount_id(long account_id) {
    this.account_id = account_id;
  }

  public long getPicture_id() {
    return picture_id;
  }

  public void setPicture_id(long picture_id) {
    this.picture_id = picture_id;
  }

  public String getPicture_url() {
    return picture_url;
  }

  public void setPicture_url(String picture_url) {
    this.picture_url = picture_url;
  }

  public Long getSchool_id() {
    return school_id;
  }

  public void setSchool_id(Long school_id) {
    this.school_id = school_id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getAccount_no() {
    return account_no;
  }

  public int getAccount_type() {
    return account_type;
  }

  public String getHk_accessToken() {
    return hk_accessToken;
  }

  public void setHk_accessToken(String hk_accessToken) {
    this.hk_accessToken = hk_accessToken;
  }

  public String getStaff_no() {
    return staff_no;
  }

  public void setStaff_no(String staff_no) {
    this.staff_no = staff_no;
  }

  public String getRelation() {
    return relation;
  }

  public void setRelation(String relation) {
    this.relation = relation;
  }

}
