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

  @Override
  public boolean equals(Object o) {
    if (o instanceof NewCourseItem) {
      NewCourseItem item = (NewCourseItem) o;
      // Equal when both beginTime and endTime match, with nulls matching nulls. belong and content
      // are ignored.
      return (beginTime == null ? item.beginTime == null : beginTime.equals(item.beginTime))
          && (endTime == null ? item.endTime == null : endTime.equals(item.endTime));
    }
    return super.equals(o);
  }

  @Override
  public int compareTo(NewCourseItem arg0) {
    // Checks only this side's times, so arg0.beginTime must be non-null. Orders descending by
    // beginTime and returns -1 when this side lacks either time.
    if (beginTime != null && endTime != null) {
      return arg0.beginTime.compareTo(beginTime);
    }
    return -1;
  }
}
