/*
 * Serializable holder of DynamicItem entries. addAllDynamic replaces the whole content and sorts
 * it by DynamicItem's ordering, newest first. addDynamicItem appends one entry unless an equal one
 * is already present and leaves the order unchanged. Removal works by message id, and positional
 * reads return null when out of range.
 */
package com.norvonix.primary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class DynamicListData implements Serializable {

    private static final long serialVersionUID = -4811817426673220166L;
    private ArrayList<DynamicItem> list = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it skip the duplicate check in
     * addDynamicItem.
     */
    public ArrayList<DynamicItem> getAllList() {
        return list;
    }

    public int getCount() {
        return list.size();
    }

    public void addAllDynamic(Collection<DynamicItem> dynamics) {
        // Clearing first makes this a replacement rather than a merge. Duplicates inside dynamics
        // are kept, because contains is not consulted here.
        list.clear();
        list.addAll(dynamics);

        sort();
    }

    /**
     * 添加新的数据
     *
     * @param item
     */
    public void addDynamicItem(DynamicItem item) {
        if (item != null && !list.contains(item)) {
            list.add(item);
        }
    }

    /**
     * 根据msgid从列表里面删除
     */
    public void delDynamicItem(long msgId) {
        // Matches on message_id alone; when two entries share an id but differ in type, only the
        // first one is removed.
        DynamicItem item = null;
        for (int i = 0; i < list.size(); i++) {
            DynamicItem temp = list.get(i);
            if (msgId == temp.message_id) {
                item = temp;
                break;
            }
        }
        if (item != null) {
            list.remove(item);
        }
    }

    /**
     * 获取对应的数据动态
     *
     * @param position
     * @return
     */
    public DynamicItem getItem(int position) {
        DynamicItem item = null;
        if (position >= 0 && position <= list.size() - 1) {
            item = list.get(position);
        }
        return item;
    }

    public void clearData() {
        list.clear();
    }

    public void sort() {
        Collections.sort(list);
    }


}
