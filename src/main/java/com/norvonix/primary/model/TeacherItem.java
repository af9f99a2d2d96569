/*
 * Represents a teacher. Equality and hashing use teacher_id alone, sorting compares the
 * first_letter field, and getFirstLetter derives an initial from the name on each call.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import com.github.stuxuhai.jpinyin.PinyinHelper;

public class TeacherItem implements Serializable,Comparable<TeacherItem>{

	private static final long serialVersionUID = -8542906355137936L;
	public Long teacher_id;
	public String teacher_name;		//老师姓名
    public String first_letter;  //老师姓名关键字
	public String birth;		   //出身年月
	public int sex;
	public String position;	 //老师职位
    public Long picture_id;          //老师头像id
    public String picture_url;    //老师头像图片路径
    public long class_id;         //班级id
    public String note;			//备注
    public String employ_date;	//参加工作时间
    public String salary;			//薪资
    public String telephone;		//手机号码
    public String cornet;			//短号
    public String address;		//家庭住址
    public String course;			//所带课程
	public String im_id;
	public String firstLetter;
	public String point_name;
	public int point;
	/**
	 * Transient, so it is null in a deserialized copy.
	 */
	public transient Bitmap bitmap;
	
	public String getPoint_name() {
		return point_name;
	}

	public void setPoint_name(String point_name) {
		this.point_name = point_name;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public TeacherItem(){
		
	}
	public void setIm_id(String im_id) {
		this.im_id = im_id;
	}

	public String getIm_id() {
		return im_id;
	}
	/**
	 * An item holding only an id compares equal to any full item with the same teacher_id.
	 */
	public TeacherItem(Long teacher_id){
		this.teacher_id = teacher_id;
	}
	
    /**
     * Recomputed on every call from the uppercased short pinyin of teacher_name and stored in
     * neither letter field; an empty name makes substring throw.
     */
    public String getFirstLetter() {
    	return PinyinHelper.getShortPinyin(teacher_name).substring(0, 1).toUpperCase();
    }
    
    @Override
	public boolean equals(Object o) {
    	if (o instanceof TeacherItem) {
    		TeacherItem s = (TeacherItem) o;
			// A null id matches only another null id.
			return teacher_id == null ? s.teacher_id == null : teacher_id.equals(s.teacher_id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return teacher_id == null ? 0 : teacher_id.hashCode();
	}
    
    @Override
    public String toString() {
		return teacher_name;    	
    }
    
	@Override
	public int compareTo(TeacherItem another) {
		// Uses the first_letter field, which nothing in this class fills, so both items need it
		// set before sorting or a NullPointerException follows.
		return first_letter.compareTo(another.first_letter);
	}
}
