/*
 * Keeps a list of notices sorted newest first, by descending message_id. getMaxId reads index 0
 * and getMinId reads the last index, so both depend on that order. The "Tongzhi" and "Notice"
 * methods forward to the generic ones. parseNoticeJsonObject appends a server batch, re-sorts it
 * and stores the top id under "NOTICE" in RedDataUtil.
 */
package com.norvonix.primary.notice;

import com.norvonix.primary.common.file.RedDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"ucd", "unused"})
public class NoticeListData {
    public int maxid;
    public int minid;

    public ArrayList<NoticeItem> list = new ArrayList<NoticeItem>();

    // 空结构函数
    public NoticeListData() {

    }

    public int getCount(){
        return list.size();
    }

    // 增加项目
    public void addNoticeItem(NoticeItem item) {
        // Null items and items whose message_id is already present are ignored; each accepted add
        // re-sorts the whole list.
        if (item != null) {
            if (!list.contains(item)) {
                list.add(item);
                sort();
            }
        }
    }

    // 删除项目
    public void delNoticeItem(long message_id){
        NoticeItem deleteItem = null;
        // Stops at the first match, so only one entry per message_id is removed.
        for (int i = 0; i < list.size(); i++) {
            NoticeItem temp = list.get(i);
            if (message_id == temp.message_id) {
                deleteItem = temp;
                break;
            }
        }
        if (deleteItem != null) {
            list.remove(deleteItem);
        }
    }

    // 获取项目
    public NoticeItem getItem (int index) {
        // An out-of-range index returns null instead of throwing: with three items, index 3 gives
        // null.
        if (index >= 0 && index <= list.size()-1) {
            return list.get(index);
        } else {
            return null;
        }
    }

    // 更新项目
    public boolean updateItem( int index, NoticeItem item) {
        // ArrayList.set throws for an index outside 0..size-1; otherwise the result is always
        // true.
        list.set(index, item);
        return true;
    }

    // 获取数据
    public List<NoticeItem> getListData() {
        return (list != null) ? list : new ArrayList<NoticeItem>();
    }

    // 获取最小ID
    public Long getMinId() {
        // With the list sorted descending, the last entry holds the smallest id: [9, 7, 4] gives
        // 4. An empty list gives 0.
        return list.size() != 0 ? list.get(list.size() -1).getMessage_id() : 0l;
    }

    // 获取最大ID
    public Long getMaxId() {
        Long maxid = 0l;

        if (!list.isEmpty()) {
            // Index 0 holds the largest id after sorting: [9, 7, 4] gives 9.
            maxid = list.get(0).getMessage_id();
        }
        return maxid;
    }

    // 清空数据
    public void clearData() {
        list.clear();
    }

    // 排序
    public void sort() {
        Collections.sort(list);
    }


//******************************************************************************************************************
// 自定义接口
//******************************************************************************************************************

    // 排序
    public void sortNoticeData() {
        sort();
    }

    // 公告个数
    public int getTongzhiDataCount() {
        return getCount();
    }

    // 获取公告
    public NoticeItem getTongzhiData(int index) {
        return getItem(index);
    }

    // 设置公告
    public Object updateNoticeItem( int index, NoticeItem item) {
        return updateItem(index, item);
    }

    // 解析公告
    public void parseNoticeJsonObject(JSONObject json) {
        if (json != null) {
            int returncode = json.optInt("code");
            // Only a response with code 0 is parsed; any other code, or a missing "target" array,
            // leaves the list unchanged.
            if (returncode == 0) {
                JSONArray array = json.optJSONArray("target");
                if (array != null) {
                    int len = array.length();
                    if (len > 0) {
                        for(int idx = 0;idx < len;++idx) {
                            JSONObject temp = array.optJSONObject(idx);
                            // Entries are appended without the contains check that addNoticeItem
                            // does. The list is then sorted, and its first, largest id is saved
                            // and committed under "NOTICE".
                            list.add(new NoticeItem(temp));
                        }

                        // 排序
                        Collections.sort(list);
                        // 保存maxid
                        RedDataUtil.getInstance().put("NOTICE", list.get(0).getMessage_id());
                        RedDataUtil.getInstance().commit();
                    }
                }
            }
        }
    }
}
