/*
 * Holds one student apply request read from JSON, with missing keys defaulting through the opt
 * getters. Equality and hashCode use regid alone, so two items with the same regid count as equal
 * in sets and lookups.
 */
package com.norvonix.primary.register;

import java.io.Serializable;

import org.json.JSONObject;

public class RegisterItem implements Serializable {
    private static final long serialVersionUID = 1551036863706668431L;
    public String studentName;
    public String relation;
    public String parent_name;
    public Long regid;
    public String createDate;
    public int state;
    @Override
    public boolean equals(Object o) {
        if (o instanceof RegisterItem) {
            RegisterItem s = (RegisterItem) o;
            return regid == null ? s.regid == null : regid.equals(s.regid);
        }
        // For an object that is not a RegisterItem, this identity check returns false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return regid == null ? 0 : regid.hashCode();
    }
    public RegisterItem(JSONObject jo){
        this.studentName = jo.optString("student_name");
        this.relation = jo.optString("relation");
        this.parent_name = jo.optString("parent_name");
        // optLong returns 0 for a missing regid, so a parsed item's regid is never null.
        this.regid = jo.optLong("regid");
        this.createDate = jo.optString("create_date");
        this.state = jo.optInt("state");
    }
}
