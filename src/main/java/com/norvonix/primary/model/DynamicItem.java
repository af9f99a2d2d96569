/*
 * Serializable feed entry identified by message_id and type together. equals and hashCode use only
 * those two fields, so the duplicate checks in AlbumnListData and DynamicListData treat entries
 * with the same pair as one. compareTo orders entries by publish_time compared as strings, newest
 * first, and places entries without a time last. The bitmap and the reply list are transient and
 * come back null after deserialization.
 */
package com.norvonix.primary.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicItem implements Comparable<DynamicItem>, Serializable {

    private static final long serialVersionUID = 722415225892911885L;
    /**
     * 所有东西的唯一标识id
     */
    public long             message_id;
    /**
     * 发送者的名称
     */
    public String           publisher_name;
    public long             publisher_id;
    /**
     * 发表消息的头像url
     */
    public String            head_url;
    // 头像id
    public int               picid;
    // 对应的内容
    public String            contentAlias;
    //图号
    public Long              referenceid;
    public int               number;
    // 头像图像
    public transient Bitmap  bitmap;
    // 返回的消息业务类型
    public int               business_type;
    // 内容描述
    public String            content;
    // 发布的具体时间
    public String            publish_time;
    // 数据状态
    public int               state;
    // 标题
    public String            title;
    /**
     * Transient, so the replies are lost when the item is serialized and read back.
     */
    private transient
    ArrayList<ReplyData> mReplys;
    /**
     * 照片的图像
     */
    public String            picurls;

    /**
     * 视频的地址
     */
    public String            videoUrls;

    //请假命令开始时间
    public String            begin_time;
    //请假命令结束时间
    public String            end_time;
    //消息类型
    public int               type;

    /**
     * 收到点赞数
     */
    public int num_of_like;


    public long getMessage_id() {
        return message_id;
    }

    public int getNum_of_like() {
        return num_of_like;
    }

    public void setNum_of_like(int num_of_like) {
        this.num_of_like = num_of_like;
    }

    public int getNum_of_reply() {
        return num_of_reply;
    }

    public void setNum_of_reply(int num_of_reply) {
        this.num_of_reply = num_of_reply;
    }

    /**
     * 动态收到评论数
     */
    public int num_of_reply;
    /**
     * 是否已点赞
     */
    public boolean islike;

    /**
     * 点赞用户名称
     */
    public String name_of_like;

    public String getName_of_like() {
        return name_of_like;
    }

    public void setName_of_like(String name_of_like) {
        this.name_of_like = name_of_like;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    /**
     * 是否已经收藏
     */
    public boolean iscollete;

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

    public ArrayList<ReplyData> getmReplys() {
        return mReplys;
    }

    public void setmReplys(ArrayList<ReplyData> mReplys) {
        this.mReplys = mReplys;
    }

    /**
     * Two items are equal when message_id and type both match, whatever their other fields hold.
     * Any other kind of object falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof DynamicItem) {
            DynamicItem item = (DynamicItem) o;
            return (message_id == item.message_id) && (type == item.type);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int the way Long.hashCode does and mixes in type, which keeps
        // it consistent with equals. message_id 5 and type 2 give 31 * 5 + 2 = 157.
        return 31 * (int) (message_id ^ (message_id >>> 32)) + type;
    }

    @Override
    public int compareTo(DynamicItem arg0) {
        // 降序排序
        if (publish_time != null && arg0 != null && arg0.publish_time != null) {
            // Putting the argument first reverses the string order. With this item at "A" and the
            // other at "B", "B".compareTo("A") is positive, so this item sorts after.
            return arg0.publish_time.compareTo(publish_time);
        }
        if (arg0 == null) {
            // A null argument ranks this item first instead of throwing.
            return -1;
        }
        // Items with a null publish_time sort after those that have one, and compare equal to
        // each other.
        if (publish_time == null) {
            return arg0.publish_time == null ? 0 : 1;
        }
        // Reached when this item has a time and the other has none, so this item comes first.
        return -1;
    }
}
