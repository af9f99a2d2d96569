/*
 * Adds the date-group fields that a personal-show list needs to each baby-show entry.
 */
package com.norvonix.primary.model;

import com.norvonix.primary.latestshowdata.BabyShowItem;

/** 个人秀列表的一条：宝宝秀数据加上分组的日期块 */
public class PersonalShowItem extends BabyShowItem {
    public boolean isFirst;
    public String publishDate;
    public String publishDay;
}
