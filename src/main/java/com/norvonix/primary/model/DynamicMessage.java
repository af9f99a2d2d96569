/*
 * Serializable message record that follows the same identity and ordering rules as DynamicItem.
 * Equality and the hash use message_id plus type, and sorting goes by the publish_time string,
 * newest first, with records that have no time placed last.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DynamicMessage implements Comparable<DynamicMessage>, Serializable {
  private static final long serialVersionUID = 722415225892911885L;
  /// 发布者id 
  public long publisher_id;
  // 发布者的名字
  public String publisher_name;
  // 老师或者家长的头像url
  public String head_url;

  // 头像id
  public int picid;
  // 对应的内容
  public String contentAlias;
  //图号
  public Long referenceid;
  public int number;
  // 头像图像
  public transient Bitmap bitmap;
  // 返回的消息业务类型
  public int business_type;
  // 内容描述
  public String content;
  // 发布的具体时间
  public String publish_time;
  // 数据状态
  public int state;
  // 所有东西的唯一标识id
  public long message_id;
  // 标题
  public String title;

  // 发生发布的类型
  public int type;

  /**
   * No other field takes part; an argument that is not a DynamicMessage falls back to identity
   * comparison.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof DynamicMessage) {
      DynamicMessage item = (DynamicMessage) o;
      return (message_id == item.message_id) && (type == item.type);
    }
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    // Matches equals: message_id 5 with type 2 hashes to 31 * 5 + 2 = 157.
    return 31 * (int) (message_id ^ (message_id >>> 32)) + type;
  }

  @Override
  public int compareTo(DynamicMessage arg0) {
    // 降序排序
    if (publish_time != null && arg0 != null && arg0.publish_time != null) {
      // The argument's time is compared against this one's, which reverses the natural string
      // order so the later string sorts first.
      return arg0.publish_time.compareTo(publish_time);
    }
    // Items without a publish_time sort after those with one.
    if (arg0 == null) {
      return -1;
    }
    if (publish_time == null) {
      return arg0.publish_time == null ? 0 : 1;
    }
    return -1;
  }
}
