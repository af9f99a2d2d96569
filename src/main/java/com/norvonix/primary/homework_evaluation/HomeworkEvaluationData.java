/*
 * Holds per-student evaluation records in a list and exposes its size, the list itself and indexed
 * access to it. getList returns the same list object the class holds, so changes made through it
 * show in getCount and getItem.
 */
package com.norvonix.primary.homework_evaluation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HomeworkEvaluationData implements Serializable {

    private ArrayList<HomeworkEvaluationPersonalData> mList = new ArrayList<>();
    private HashMap<String, Integer> mFirstLetterMap = new HashMap<>();

    public void parse(JSONObject json) {

    }

    public int getCount() {
        return mList.size();
    }

    public ArrayList<HomeworkEvaluationPersonalData> getList() {
        return mList;
    }

    /**
     * position must lie in 0 to getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public HomeworkEvaluationPersonalData getItem(int position) {
        return mList.get(position);
    }
}
