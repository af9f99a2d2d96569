/*
 * Holds an in-memory list of BabyShowItem entries and fills it from server JSON replies. Three
 * parsers each read a "target" array into items, append them and re-sort the list after every
 * append. The add, delete, clear, get and count methods come in two parallel sets that act on the
 * same single list. The first/last id getters read list positions and so depend on BabyShowItem's
 * ordering, while the Single max/min getters scan every item.
 */
package com.norvonix.primary.latestshowdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 宝宝秀数据缓存类
 */
public class LatestShowData {
    /**
     * Created empty in the constructor and never replaced, so getList hands out the live list and
     * any change made through it is seen by every method here.
     */
    private List<BabyShowItem> list;

    public List<BabyShowItem> getList() {
        return list;
    }

    public LatestShowData() {
        list = new ArrayList<>();
    }

    public void addLatestShow(BabyShowItem bsi) {
        list.add(bsi);
    }

    /**
     * 根据id 删除宝宝秀的一条数据
     *
     */
    public void delLatestShow(long showId) {
        // Takes only the first item whose businessId equals showId; later duplicates stay. If none
        // matches, remove receives null and the list is left unchanged.
        BabyShowItem delItem = null;
        // 按照 id删除
        for (BabyShowItem s : list) {
            if (s.businessId == showId) {
                delItem = s;
                break;
            }
        }
        if (list != null) {
            list.remove(delItem);
        }
    }

    public void clearLatestShow() {
        list.clear();
    }

    public BabyShowItem getLatestShow(int position) {
        return list.get(position);
    }

    public int getLatestShowCount() {
        return list.size();
    }

    /**
     * 获取当前控件的第一条 id 值
     *
     */
    public long getLatestShowMaxId() {
        // Returns the businessId at index 0, which is the largest only if BabyShowItem's ordering
        // puts larger ids first; an empty list yields 0.
        return list.size() != 0 ? list.get(0).businessId : 0;
    }

    /**
     * 获取当前 最后一条id 值
     *
     */
    public long getLatestShowMinId() {
        // Same rule at the other end: the last element's id, or 0 when empty.
        return list.size() != 0 ? list.get(list.size() - 1).businessId : 0;
    }

    /**
     * 解析宝宝秀最新数据Json数据
     *
     */
    public void parseLatestShowJsonObject(JSONObject json) {
        // Nothing is parsed for a null reply or a nonzero code; since optInt gives 0 when "code"
        // is absent, a reply without that key counts as success.
        if (json != null) {
            int code = json.optInt("code");
            if (code == 0) {
                // 宝宝秀
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // Array entries that are not objects come back null and are skipped;
                        // missing fields fall back to optString's empty string and
                        // optInt/optLong's 0.
                        JSONObject temp = array.optJSONObject(i);
                        if (temp != null) {
                            BabyShowItem item = new BabyShowItem();
                            item.studentId = temp.optLong("student_id");
                            item.mediaUrl = temp.optString("media_url");
                            item.picUrl = temp.optString("picture_url");
                            item.showName = temp.optString("show_name");
                            item.playNum = temp.optInt("play_count");
                            item.praiseNum = temp.optInt("praise_count");
                            item.businessId = temp.optLong("business_id");
                            item.bgUrl = temp.optString("bg_img_url");
                            item.time = temp.optString("publish_time");
                            item.publisherName = temp.optString("publish_name");
                            // Fixed type value shared with parseRealLatestShowJsonObject;
                            // parseParadiseResJsonObject sets a different one.
                            item.type = 10016;
                            // Items are appended to what is already held, so parsing the same page
                            // twice keeps both copies; sorting after each append keeps the list
                            // ordered at every step, at the cost of one sort per item.
                            list.add(item);
                            sortlist();
                        }
                    }
                }
            }
        }
    }

    /**
     * 在家长页面解析乐园数据
     *
     */
    public void parseParadiseResJsonObject(JSONObject json) {
        // Same guards as the other parsers, but the show name comes from "media_name" and the
        // publisher from "reference"; studentId, bgUrl and time are not set and keep
        // BabyShowItem's defaults.
        if (json != null) {
            int code = json.optInt("code");
            if (code == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = array.optJSONObject(i);
                        if (temp != null) {
                            BabyShowItem item = new BabyShowItem();
                            item.mediaUrl = temp.optString("media_url");
                            item.picUrl = temp.optString("picture_url");
                            item.showName = temp.optString("media_name");
                            item.playNum = temp.optInt("play_count");
                            item.praiseNum = temp.optInt("praise_count");
                            item.businessId = temp.optLong("business_id");
                            item.publisherName = temp.optString("reference");
                            item.type = 10015;
                            list.add(item);
                            sortlist();
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据id 删除宝宝秀的一条数据
     *
     */
    public void delSingleLatestShow(long showId) {
        // Same behaviour as delLatestShow: removes the first item with a matching businessId, or
        // nothing.
        BabyShowItem delItem = null;
        // 按照 id删除
        for (BabyShowItem s : list) {
            if (s.businessId == showId) {
                delItem = s;
                break;
            }
        }
        if (list != null) {
            list.remove(delItem);
        }
    }

    public void addSingleLatestShow(BabyShowItem bsi) {
        list.add(bsi);
    }

    public void clearSingleLatestShow() {
        list.clear();
    }

    public BabyShowItem getSingleLatestShow(int position) {
        return list.get(position);
    }

    /**
     * 对集合进行排序
     */
    public void sortlist() {
        // Relies on BabyShowItem's compareTo, so that ordering decides what the positional id
        // getters return.
        Collections.sort(list);
    }

    public int getSingleLatestShowCount() {
        return list.size();
    }

    /**
     * 获取当前集合中的最大 id 值
     *
     */
    public long getSingleLatestShowMaxId() {
        // Scans every item instead of trusting position, so the result holds under any sort order.
        // Example: ids [5, 9, 3] start at 5, rise to 9, and 9 is returned; an empty list returns
        // 0.
        long minId = 0;
        if (!list.isEmpty()) {
            minId = list.get(0).businessId;
        }
        for (BabyShowItem temp : list) {
            if (minId < temp.businessId) {
                minId = temp.businessId;
            }
        }
        return minId;
    }

    /**
     * 获取当前集合中的最小 id 值
     *
     */
    public long getSingleLatestShowMinId() {
        // Mirror of the max scan: for ids [5, 9, 3] it starts at 5, drops to 3 and returns 3;
        // empty returns 0.
        long minId = 0;
        if (!list.isEmpty()) {
            minId = list.get(0).businessId;
        }
        for (BabyShowItem temp : list) {
            if (minId > temp.businessId) {
                minId = temp.businessId;
            }
        }
        return minId;
    }

    /**
     * 在小朋友页面解析宝宝秀
     *
     */
    public void parseRealLatestShowJsonObject(JSONObject json) {
        // Sets the same fields and type as parseLatestShowJsonObject.
        if (json != null) {
            int code = json.optInt("code");
            if (code == 0) {
                // 宝宝秀
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject temp = array.optJSONObject(i);
                        if (temp != null) {
                            BabyShowItem item = new BabyShowItem();
                            item.mediaUrl = temp.optString("media_url");
                            item.picUrl = temp.optString("picture_url");
                            item.showName = temp.optString("show_name");
                            item.playNum = temp.optInt("play_count");
                            item.praiseNum = temp.optInt("praise_count");
                            item.studentId = temp.optLong("student_id");
                            item.businessId = temp.optLong("business_id");
                            item.bgUrl = temp.optString("bg_img_url");
                            item.time = temp.optString("publish_time");
                            item.publisherName = temp.optString("publish_name");
                            item.type = 10016;
                            list.add(item);
                            sortlist();
                        }
                    }
                }
            }
        }
    }
}
