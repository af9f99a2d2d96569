/*
 * Holds one tuition payment plan read from a JSON object. The opt getters turn a missing key into
 * zero or a default string instead of throwing.
 */
package com.norvonix.primary.payTuition;

import org.json.JSONObject;

public class TuitionPlanItem {
    long plan_id; //计划ID
    String plan_name;//计划名称
    int charge;//计划金额
    int plan_type;//计划类型
    String deadline;//缴费截止日期
    public TuitionPlanItem(JSONObject object)
    {
        plan_id = object.optLong("plan_id");
        plan_name = object.optString("plan_name");
        charge = object.optInt("charge");
        plan_type = object.optInt("plan_type");
        deadline = object.optString("deadline");
    }
}
