/*
 * Keeps the student apply requests shown in a list and parses apply replies. parseApplyList
 * returns a new list and stores the first item's regid as CLASS_APPLY in RedDataUtil, which
 * getMaxApply reads back, or 0 if nothing was stored. setStudentApplys appends to the kept list
 * rather than replacing it.
 */
package com.norvonix.primary.register;

import com.norvonix.primary.common.file.RedDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterData {

    private List<RegisterItem> applys = new ArrayList<RegisterItem>();

    public void setStudentApplys(List<RegisterItem> applys) {
        this.applys.addAll(applys);
    }

    public Long getMaxApply() {
        return RedDataUtil.getInstance().getLong("CLASS_APPLY", 0L);
    }

    public List<RegisterItem> getList() {
        return applys;
    }

    public void clearStudentApplys() {
        applys.clear();
    }

    public List<RegisterItem> parseApplyList(JSONObject root) {

        List<RegisterItem> applys = new ArrayList<RegisterItem>();

        if (root != null) {
            int code = root.optInt("code", 1);

            if (code == 0) {
                try {
                    // A missing target throws, and the empty catch then keeps whatever was parsed.
                    // For example, if element 3 is not an object, elements 0 to 2 are kept.
                    JSONArray jarr = root.getJSONArray("target");
                    if (jarr != null && jarr.length() > 0) {

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jo = jarr.getJSONObject(i);
                            applys.add(new RegisterItem(jo));
                        }
                    }
                } catch (JSONException e) {
                }

                // Only the first element's regid is stored. An empty reply stores nothing, so the
                // earlier value stays.
                if (applys.size()>0) {
                    RedDataUtil.getInstance().put("CLASS_APPLY", applys.get(0).regid);
                    RedDataUtil.getInstance().commit();
                }
            }

        }
        return applys;
    }
}
