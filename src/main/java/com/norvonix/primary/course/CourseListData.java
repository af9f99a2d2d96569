/*
 * Holds the list of course plans fetched from the server and records the newest plan's message id
 * in RedDataUtil under "CLASS_PLAN". Parsing appends items, sorts them and stores the first item's
 * id. getMaxid reads that stored id back, and getMinid takes the last item's id, giving the two
 * bounds used for paging requests.
 */
package com.norvonix.primary.course;

import com.norvonix.primary.common.file.RedDataUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListData implements Serializable {
    public int maxid;
    public int minid;
    public ArrayList<CourseDetailItem> list = new ArrayList<CourseDetailItem>();

    /**
     * Only a non-null response with code 0 and a non-empty "target" array is read; anything else
     * leaves the list as it was. New items are appended to existing ones, then the whole list is
     * sorted by CourseDetailItem's own ordering.
     */
    public void parseCourseJsonObject(JSONObject json){
        if(json!=null){
            int code = json.optInt("code");
            if(code==0){

                JSONArray jsonArray=json.optJSONArray("target");



                if (jsonArray != null) {
                    int len=jsonArray.length();
                    if (len>0){

                        for (int i = 0; i < len; i++) {
                            JSONObject temp=jsonArray.optJSONObject(i);
                            if(temp!=null){
                                CourseDetailItem courseDetailItem=new CourseDetailItem();
                                courseDetailItem.parseCourseDetailItem(temp);
                                list.add(courseDetailItem);
                            }
                        }
                        Collections.sort(list);
                        // After sorting, element 0 is taken as the newest plan and its message id
                        // is stored. commit follows put so that the value is written.
                        RedDataUtil.getInstance().put("CLASS_PLAN",list.get(0).getMessage_id());
                        RedDataUtil.getInstance().commit();

                    }
                }
            }
        }
    };

    public int getCount() {
        return list.size();
    }

    public void addCourseDetailItem(CourseDetailItem item) {
        if (item == null)
            return;
        if (list.contains(item)) {
            return;
        }
        list.add(item);
    }

    /**
     * Removes only the first item whose message id matches; with no match the list is unchanged.
     */
    public void delCourseDetailItem(long msgid){
        CourseDetailItem result = null;
        for (int i = 0; i < list.size(); i++) {
            CourseDetailItem temp = list.get(i);
            if (msgid == temp.getMessage_id()) {
                result = temp;
                break;
            }
        }
        if (result != null) {
            list.remove(result);
        }
    }

    public CourseDetailItem getItem(int position) {
        CourseDetailItem item = null;
        if (position < 0 || position > list.size() - 1) {
            item = null;
        } else {
            item = list.get(position);
        }
        return item;
    }


    public List<CourseDetailItem> getListData() {

        // list is public and could be reassigned to null, in which case an empty list is returned
        // instead.
        return list != null ? list : new ArrayList<CourseDetailItem>();
    }

    public void clearData() {
        list.clear();
    }

    /**
     * Returns the last item's message id in sorted order, or 0 when the list is empty. The local
     * long hides the int field of the same name.
     */
    public long getMinid() {
        long minid = 0;
        if (list.size() > 0) {
            minid = list.get(list.size() - 1).getMessage_id();
        }

        return minid;
    }

    public long getMaxid() {
        // Reads the stored id rather than the list, so it returns 0 when nothing has been stored
        // yet.
        return RedDataUtil.getInstance().getLong("CLASS_PLAN",0L);
    }
}
