/*
 * Keeps a page of DynamicItem entries for an album view. Items are added without duplicates,
 * looked up or removed by message id, fetched by position, and sorted by DynamicItem's ordering,
 * newest publish time first. getMinAlbumn and getMaxAlbumn scan the list for the smallest and
 * largest message ids and return 0 when it is empty.
 */
package com.norvonix.primary.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumnListData {

  public Page page = new Page();

  /**
   * Public and mutable; duplicates are kept out only when items go through addDynamicItem.
   */
  public ArrayList<DynamicItem> list = new ArrayList<DynamicItem>();
  /**
   * 最小位置
   */
  public int minid;
  /**
   * 最大位置
   */
  public int maxid;

  /**
   * 获取数据的数量
   *
   * @return
   */
  public int getCount() {
    return list.size();
  }

  /**
   * 添加新的数据
   *
   * @param item
   */
  public void addDynamicItem(DynamicItem item) {
    // contains relies on DynamicItem.equals, so an item with the same message_id and type as one
    // already held is dropped; null is ignored.
    if (item != null && !list.contains(item)) {
      list.add(item);
    }
  }

  /**
   * 根据msgid获取对应的动态
   *
   * @param msgId
   * @return
   */
  public DynamicItem getDynamicByMsgid(Long msgId) {
    DynamicItem item = null;
    for (int i = 0; i < list.size(); i++) {
      DynamicItem temp = list.get(i);
      // Compares the boxed msgId with each long message_id and returns the first match, or null
      // when none matches.
      if (msgId.compareTo(temp.message_id) == 0) {
        item = temp;
        break;
      }
    }
    return item;
  }

  /**
   * 根据msgid从列表里面删除
   */
  public void delDynamicItem(long msgId) {
    // Matches on message_id alone, ignoring type, and removes the first such item; an unknown id
    // leaves the list unchanged.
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
    // Out-of-range positions, including any position on an empty list, return null instead of
    // throwing.
    if (position >= 0 && position <= list.size() - 1) {
      item = list.get(position);
    }
    return item;
  }

  /**
   * 返回出去给界面显示
   *
   * @return
   */
  public List<DynamicItem> getListData() {
    // list starts non-null, so the fallback matters only if the public field has been set to null.
    return list != null ? list : new ArrayList<DynamicItem>();
  }

  /**
   * 清空数据
   */
  public void clearData() {
    list.clear();
  }

  /**
   * 将列表中按照时间排序
   */
  public void sort() {
    Collections.sort(list);
  }

  /**
   * 得到最小的数据id
   *
   * @return
   */
  public Long getMinAlbumn() {
    // Seeding with the first id and then scanning gives the extreme value: ids 5, 3 and 9 give 3
    // here and 9 in getMaxAlbumn. An empty list returns 0.
    Long minid = 0l;
    if (!list.isEmpty()) {
      minid = list.get(0).message_id;
    }
    for (DynamicItem item : list) {
      if (minid > item.message_id) {
        minid = item.message_id;
      }
    }
    return minid;
  }

  /**
   * 获取最大的数据id
   *
   * @return
   */
  public Long getMaxAlbumn() {
    Long maxid = 0l;
    if (!list.isEmpty()) {
      maxid = list.get(0).message_id;
    }
    for (DynamicItem item : list) {
      if (maxid < item.message_id) {
        maxid = item.message_id;
      }
    }
    return maxid;
  }

}
