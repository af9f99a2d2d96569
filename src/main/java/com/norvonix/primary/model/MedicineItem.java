/*
 * Serializable record of a medicine request for a student, linking student, teacher, class and
 * guardian with a reason and a time span. Identity and ordering both rest on the boxed message_id:
 * equals and hashCode compare it, and compareTo sorts larger ids first.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class MedicineItem implements Comparable<MedicineItem>, Serializable {

  private static final long serialVersionUID = 722415225892911885L;
  /**
   * 消息的id
   */
  public Long message_id;
  /**
   * 学生的id
   */
  public Long studentid;
  /**
   * 学生的名字
   */
  public String studentName;
  /**
   * 老师的id
   */
  public Long teacherid;
  /**
   * 老师的名字
   */
  public String teachername;
  /**
   * 班级id
   */
  public Long classid;

  /**
   * 原因
   */
  public String reason;
  /**
   * 发送时间戳
   */
  public String publish_time;
  //学生头像
  public int picid;
  //家长id
  public String parentid;
  //开始时间
  public String begin_time;
  //结束时间
  public String end_time;
  //监护人的名字
  public String guardianname;
  //头像url
  public String headUrl;
  //状态state
  public int state;


  public int type;




  // 学生或者老师头像数据
  public transient
  Bitmap bitmap;

  /**
   * Only message_id is compared, and equals is called on this item's id, so that id must be set.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof MedicineItem) {
      MedicineItem item = (MedicineItem) o;
      return message_id.equals(item.message_id);
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0.
    return message_id == null ? 0 : message_id.hashCode();
  }

  /**
   * The argument comes first to reverse the order. For the item with id 3 compared against id 7,
   * 7.compareTo(3) is 1, so 7 sorts ahead.
   */
  @Override
  public int compareTo(MedicineItem arg0) {
    // 降序排序 最新的放在重要的上面
    return arg0.message_id.compareTo(message_id);
  }
}
