/*
 * One entry of a baby-show or playground list, with public fields that are filled directly.
 */
package com.norvonix.primary.latestshowdata;

/** 宝宝秀/乐园的一条数据；按 businessId 从大到小排序 */
public class BabyShowItem implements Comparable<BabyShowItem> {
    public long studentId;
    public String mediaUrl;
    public String picUrl;
    public String showName;
    public int playNum;
    public int praiseNum;
    public long businessId;
    public String bgUrl;
    public String time;
    public String publisherName;
    public int type;

    @Override
    public int compareTo(BabyShowItem o) {
        // Sorts by businessId, largest first: ids 5 and 9 put 9 first. Comparing instead of
        // subtracting avoids long overflow.
        return businessId == o.businessId ? 0 : businessId > o.businessId ? -1 : 1;
    }
}
