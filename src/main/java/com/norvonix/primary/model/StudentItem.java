/*
 * Represents a student parsed from a server JSON object, plus local UI state such as selection and
 * a bitmap. Each item carries the uppercase first letter of the short pinyin of its name, which
 * compareTo uses to sort students alphabetically. Equality and hashing use student_id alone.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import com.github.stuxuhai.jpinyin.PinyinHelper;

import org.json.JSONObject;

public class StudentItem implements Serializable,Comparable<StudentItem> {

	private static final long serialVersionUID = 1551036863706668431L;
	public Long student_id;        //学生id
    public String student_name;		//学生姓名
    public int sex;
    public String birthday;			//生日
    public Long picture_id;			//头像图片id
    public String picture_url;		//头像图片路径
    public long class_id;			//班级id
    public String class_name;		//班级名称
    public long school_id;			//学校id
    public String school_name;		//学校名称
    public long first_parent_id;		//主家长id
    public String first_parent_name;	//主家长姓名
    public String first_account_no;
    public String student_no;
    public String signTime;        //签到时间 
    public int state;
    public String relation_name;
    public int point_number;
    public int albumn_number;
    public int absence_number;
    public String albumn_time;
    public boolean is_vip;
    public String point_time;
    public int health_number;
    public String health_time;
    
    /**
     * Transient, so it is not serialized and is null in a deserialized copy.
     */
    public transient Bitmap bitmap;
	
	public StudentItem()
	{
	}
	/**
	 * Missing numeric keys become 0 and missing string keys an empty string, so student_id and
	 * picture_id are never null after this constructor. Some keys differ from the field names:
	 * first_parent_id and first_parent_name read first_account_id and first_account_name, and
	 * signTime reads sign_time.
	 */
	public StudentItem(JSONObject data){			
              student_id = data.optLong("student_id");        //学生id
                student_name = data.optString("student_name");		//学生姓名
                sex = data.optInt("sex");
                birthday = data.optString("birthday");			//生日
                picture_id = data.optLong("picture_id");			//头像图片id
                picture_url = data.optString("picture_url");		//头像图片路径
                class_id = data.optLong("class_id");			//班级id
                class_name = data.optString("class_name");		//班级名称
                school_id = data.optLong("school_id");			//学校id
                school_name = data.optString("school_name");			//学校名称
                first_parent_id = data.optLong("first_account_id");	//主家长id
                first_parent_name = data.optString("first_account_name");	//主家长姓名
                first_account_no = data.optString("first_account_no");
                state = data.optInt("state");
                point_number = data.optInt("point_number");
                albumn_number = data.optInt("albumn_number");
                absence_number = data.optInt("absence_number");
                albumn_time = data.optString("albumn_time");
            	point_time = data.optString("point_time");//	点评时间
                health_time = data.optString("health_time");
                health_number = data.optInt("health_number");
                is_vip = data.optBoolean("is_vip");
                signTime = data.optString("sign_time");
                student_no = data.optString("student_no");
        // Computed here so compareTo can read the field directly; a name whose short pinyin is zs
        // gives Z. An empty name makes substring(0, 1) throw StringIndexOutOfBoundsException, so
        // the name must be non-empty.
        firstLetter = PinyinHelper.getShortPinyin(student_name).substring(0, 1).toUpperCase();
	}
    
	public String getStudent_no() {
		return student_no;
	}

	public void setStudent_no(String student_no) {
		this.student_no = student_no;
	}

	public String getRelation_name() {
		return relation_name;
	}
	
	public void setRelation_name(String relation_name) {
		this.relation_name = relation_name;
	}

	/**
	 * Local selection flag, never read from JSON; StudentListData sets it one item at a time or
	 * for all items.
	 */
	public boolean isSelected = false;
    public boolean isSelected() {
		return isSelected;
	}
	
    public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
    public String firstLetter=null;

	
    /**
     * Fills the field on first use for items made with the empty constructor, then returns the
     * stored letter; a later change to the name does not refresh it.
     */
    public String getFirstLetter() {
		if(firstLetter==null)
		{
			firstLetter=PinyinHelper.getShortPinyin(student_name).substring(0, 1).toUpperCase();

		}
		return firstLetter;
	}
	
    @Override
	public boolean equals(Object o) {
    	if (o instanceof StudentItem) {
    		StudentItem s = (StudentItem) o;
			// Two items with null ids count as equal; otherwise the ids compare by value.
			return student_id == null ? s.student_id == null : student_id.equals(s.student_id);
		} else {
			return super.equals(o);
		}
	}

	@Override
	public int hashCode() {
		return student_id == null ? 0 : student_id.hashCode();
	}
    
    @Override
    public String toString() {
    	
		return student_name;    	
    }
    
	@Override
	public int compareTo(StudentItem another) {
		// Reads this item's field directly but the other item's through its getter, so this item
		// must already have its letter, from the JSON constructor or an earlier getFirstLetter
		// call, or a NullPointerException follows.
		return firstLetter.compareTo(another.getFirstLetter());
	}

}
