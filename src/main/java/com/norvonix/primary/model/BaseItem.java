/*
 * Abstract base for content items that share an id, publisher, text, media links, timing, like and
 * reply counts, and a collect flag. It declares Comparable<BaseItem> without implementing
 * compareTo, so each concrete subclass must supply the ordering. The reply list and the bitmap are
 * transient and do not survive serialization, and the reply id helpers report 0 when no replies
 * are held.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 所有的有公共部分的基础内容
 * 主要包含了公共状态值
 *
 */
public abstract class BaseItem implements Comparable<BaseItem>, Serializable {
  /**
   * 所有东西的唯一标识id
   */
  public long message_id;
  /**
   * 发布的标题
   */
  public String title;
  /**
   * 对应的内容
   */
  public String content;
  /**
   * 对应的回复的map
   */
  private transient ArrayList<ReplyData> mReplys;

  /**
   * 发送者的id
   */
  public long publisher_id;
  /**
   * 发送者的名称
   */
  public String publisher_name;
  /**
   * 发送者的图像url
   */
  public String head_url;
  /**
   * 图像id
   */
  public int picid;
  /**
   * 数量
   */
  public int number;
  /**
   * 图像数据
   */
  public transient Bitmap bitmap;
  /**
   * 返回的消息业务类型
   */
  public int business_type;
  /**
   * 发布的具体时间
   */
  public String publish_time;
  /**
   * 当前所处的状态
   */
  public int state;

  /**
   * 对应的内容
   */
  public String contentAlias;

  public Long referenceid;

  public long goodId;

  /**
   * 照片的图像
   */
  public String picurls;
  //////视频

  /**
   * 视频的地址
   */
  public String videoUrls;

  /**
   * 请假命令开始时间
   */
  public String begin_time;

  /**
   * 请假命令结束时间
   */
  public String end_time;

  /**
   * 消息类型
   */
  public int type;

  /**
   * 收到点赞数
   */
  public int num_of_like;

  /**
   * 获取消息ID
   *
   * @return
   */
  public long getMessage_id() {
    return message_id;
  }

  /**
   * 获取点赞数量
   *
   * @return
   */
  public int getNum_of_like() {
    return num_of_like;
  }

  /**
   * 设置点赞数量
   *
   * @param num_of_like
   */
  public void setNum_of_like(int num_of_like) {
    this.num_of_like = num_of_like;
  }

  /**
   * 获取评论数量
   */
  public int getNum_of_reply() {
    return num_of_reply;
  }

  /**
   * 设置评论数量
   *
   * @param num_of_reply
   */
  public void setNum_of_reply(int num_of_reply) {
    this.num_of_reply = num_of_reply;
  }

  /**
   * 获取点赞用户名称
   *
   * @return
   */
  public String getName_of_like() {
    return name_of_like;
  }

  /**
   * 设置点赞用户名称
   *
   * @param name_of_like
   */
  public void setName_of_like(String name_of_like) {
    this.name_of_like = name_of_like;
  }

  /**
   * 动态收到评论数
   */
  public int num_of_reply;

  /**
   * 判断是否点赞
   *
   * @return
   */
  public boolean isIslike() {
    return islike;
  }

  /**
   * 设置点赞状态
   *
   * @param islike
   */
  public void setIslike(boolean islike) {
    this.islike = islike;
  }

  /**
   * 是否已点赞
   */
  public boolean islike;

  /**
   * 点赞用户名称
   */
  public String name_of_like;

  /**
   * 是否已经收藏
   *
   * @return
   */
  public boolean isIscollete() {
    return iscollete;
  }

  /**
   * 设置是否已经收藏
   *
   * @param iscollete
   */
  public void setIscollete(boolean iscollete) {
    this.iscollete = iscollete;
  }

  /**
   * 是否已经收藏
   */
  public boolean iscollete;

  /**
   * 获取评论数据
   *
   * @return
   */
  public ArrayList<ReplyData> getmReplys() {
    // Returns the held list itself. It is null until setmReplys runs, and null again after
    // deserialization because the field is transient.
    return mReplys;
  }

  /**
   * 设置评论数据
   *
   * @param mReplys
   */
  public void setmReplys(ArrayList<ReplyData> mReplys) {
    this.mReplys = mReplys;
  }

  /**
   * 获取最新的评论id
   */
  public long getMaxReplyId() {
    // Returns 0 when there are no replies. Otherwise it sorts mReplys in place by ReplyData's
    // natural order and returns the reply id of the last element, while getMinReplyId takes the
    // first element, so both results depend on that order.
    long id = 0;
    if (mReplys != null && mReplys.size() > 0) {
      // Collections.sort reorders the very list passed to setmReplys, so every call also changes
      // the order the caller sees.
      Collections.sort(mReplys);
      id = mReplys.get(mReplys.size() - 1).getReply_id();
    }
    return id;
  }

  /**
   * 获取最旧的评论id
   */
  public long getMinReplyId() {
    long id = 0;
    if (mReplys != null && mReplys.size() > 0) {
      Collections.sort(mReplys);
      id = mReplys.get(0).getReply_id();
    }
    return id;
  }
}
