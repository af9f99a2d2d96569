/*
 * Serializable record of a student's guardian, holding name, account id, phone number, picture,
 * relation, and flags for first guardian and in/out. Identity rests on account_id alone: equals
 * and hashCode ignore every other field. Two beans with the same account id therefore count as one
 * guardian in lists and hash-based collections. The one-argument constructor builds a bean that
 * carries only that id, which is enough to find a matching guardian by equality.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 监护人表
 *
 */
public class GuardianBean implements Serializable {

    private static final long serialVersionUID = -3912233726445993345L;
    //学生ID
    public  long student_id;

    public long getStudent_id() {
        return student_id;
    }

    public void setStudent_id(long student_id) {
        this.student_id = student_id;
    }

    /**
     * 姓名
     */
    public String account_name;
    /**
     * 帐户ID
     */
    public Long account_id;
    /**
     * 头像id
     */
    public Long picture_id;
    /**
     * 监护人头像
     */
    public String picture_url;
    /**
     * 监护人手机号码
     */
    public String account_no;
    /**
     * 是否是第一监护人
     */
    public boolean is_first;
    // 监护人的IM账户信息
    public String imId;
    /**
     * 和小朋友的关系
     */
    public String  relation;

    /**
     * 是否进来
     */
    public boolean inout;


    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    public Long getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Long account_id) {
        this.account_id = account_id;
    }

    public Long getPicture_id() {
        return picture_id;
    }

    public void setPicture_id(Long picture_id) {
        this.picture_id = picture_id;
    }

    public String getPicture_url() {
        return picture_url;
    }

    public void setPicture_url(String picture_url) {
        this.picture_url = picture_url;
    }

    public String getAccount_no() {
        return account_no;
    }

    public void setAccount_no(String account_no) {
        this.account_no = account_no;
    }

    public boolean isIs_first() {
        return is_first;
    }

    public void setIs_first(boolean is_first) {
        this.is_first = is_first;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isInout() {
        return inout;
    }

    public void setInout(boolean inout) {
        this.inout = inout;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    // 头像数据
    public transient Bitmap bitmap;

    public GuardianBean() {

    }

    /**
     * Only account_id is set and the other fields keep their defaults, which is enough for
     * equality-based lookups such as List.contains or indexOf.
     */
    public GuardianBean(Long accountid) {
        this.account_id = accountid;
    }

    /**
     * Compares account_id values with equals and treats two null ids as equal. Two beans with
     * different names but account_id 42 are the same guardian here.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GuardianBean) {
            GuardianBean item = (GuardianBean) o;
            return account_id == null ? item.account_id == null : account_id.equals(item.account_id);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes account_id only, matching equals; a null id gives 17 * 37 = 629, so beans with
        // null ids still agree with each other.
        return new HashCodeBuilder(17, 37).append(account_id).toHashCode();
    }
}
