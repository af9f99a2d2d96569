/*
 * Collects tuition payment plans from a JSON array, turning each element into a TuitionPlanItem
 * and appending it to the public list.
 */
package com.norvonix.primary.payTuition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayTuitionDate {

    public ArrayList<TuitionPlanItem> list = new ArrayList();

    //解析缴费计划
    public void analysis(JSONArray object)
    {
        // Each call appends to list without clearing it first, so parsing twice keeps both sets of
        // plans.
        for(int i =0;i<object.length();i++)
        {
            JSONObject jsonObject = (JSONObject) object.optJSONObject(i);
            TuitionPlanItem item = new TuitionPlanItem(jsonObject);
            list.add(item);
        }
    }
}
