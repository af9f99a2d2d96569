/*
 * Serializable course slot in a schedule, identified by its begin and end times. equals and
 * hashCode compare only those two strings, null-safely, so belong and content do not affect
 * equality. compareTo orders complete slots by begin time, latest first.
 */
package com.norvonix.primary.model;

import java.io.Serializable;

public class NewCourseItem implements Comparable<NewCourseItem>, Serializable {

  private static final long serialVersionUID = 722415225892911885L;
  //课程所属日期
  public int belong;
  //开始时间
  public String beginTime;
  //结束时间
  public String endTime;
  //内容
  public String content;

  /**
   * A null time matches only another null time; two slots with the same times but different
   * content are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof NewCourseItem) {
      NewCourseItem item = (NewCourseItem) o;
      return (beginTime == null ? item.beginTime == null : beginTime.equals(item.beginTime))
          && (endTime == null ? item.endTime == null : endTime.equals(item.endTime));
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // Combines both hashes on base 31 and counts null as 0, which keeps it consistent with equals.
    int result = beginTime == null ? 0 : beginTime.hashCode();
    result = 31 * result + (endTime == null ? 0 : endTime.hashCode());
    return result;
  }

  @Override
  public int compareTo(NewCourseItem arg0) {
    // Orders descending by beginTime. Items lacking either time sort before complete ones and
    // compare equal to each other.
    boolean thisFull = beginTime != null && endTime != null;
    boolean otherFull = arg0.beginTime != null && arg0.endTime != null;
    if (thisFull && otherFull) {
      // With this slot at "08:00" and the other at "09:00", the result is positive, so the later
      // start sorts first.
      return arg0.beginTime.compareTo(beginTime);
    }
    if (thisFull != otherFull) {
      return thisFull ? 1 : -1;
    }
    return 0;
  }
}
