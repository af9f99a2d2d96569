/*
 * Holds the ordered list of push switches for the settings screen and merges a server response
 * into it. The list is built with addItem. parseNoticeData then replaces entries whose push_key
 * matches an existing item's type, keeping their position, and leaves the master push_msg key to
 * the caller. Items compare equal by type alone, which lets indexOf find the slot to replace. Each
 * item's display name is chosen from its type when the item is constructed.
 */
package com.norvonix.primary.setting_activity.push_setting;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSwitchData implements Serializable{

    /**
     * Pairs each server key with its display label; PushSwitchItem's constructor maps one to the
     * other.
     */
    public static class PushSettingType {
        public static final String TYPE_PUSH_MSG = "push_msg";
        public static final String TYPE_PARENT_STUDENT_HOMEWORK = "parent_student_homework";
        public static final String TYPE_PARENT_STUDENT_ATTENDANCE = "parent_student_attendance";
        public static final String TYPE_PARENT_ABSENCE_CONFIRM = "parent_absence_confirm";
        public static final String TYPE_MASTER_MAILBOX = "master_mailbox";
        public static final String TYPE_MASTER_TEACHER_COMMENT = "master_teacher_comment";
        public static final String TYPE_SELF_ATTENDANCE = "self_attendance";
        public static final String TYPE_SELF_ANNOUNCE = "self_announce";
        public static final String TYPE_TEACHER_STUDENT_ABSENCE = "teacher_student_absence";

        public static final String NAME_PUSH_MSG = "接收消息提醒";
        public static final String NAME_PARENT_STUDENT_HOMEWORK = "作业消息提醒";
        public static final String NAME_PARENT_STUDENT_ATTENDANCE = "考勤消息提醒";
        public static final String NAME_PARENT_ABSENCE_CONFIRM = "请假确认消息提醒";
        public static final String NAME_MASTER_MAILBOX = "校长信箱消息提醒";
        public static final String NAME_MASTER_TEACHER_COMMENT = "是否推送教师点评";
        public static final String NAME_SELF_ATTENDANCE = "我的考勤消息提醒";
        public static final String NAME_SELF_ANNOUNCE = "通知消息提醒";
        public static final String NAME_TEACHER_STUDENT_ABSENCE = "学生请假消息提醒";
    }
    /**
     * Order here is the order in which rows appear. addItem appends and parseNoticeData only
     * replaces in place, so order does not change after setup.
     */
    private ArrayList<PushSwitchItem> mSwitchItems = new ArrayList<>();

    /**
     * A null response changes nothing, and a missing or empty target array turns every item on.
     * Otherwise each entry other than push_msg replaces the item with the same type; unknown types
     * are skipped, and items not mentioned keep their current flag. Example: items self_announce,
     * master_mailbox and self_attendance start off. A target of push_msg true, master_mailbox true
     * and other_key true leaves push_msg alone, turns index 1 on and skips other_key.
     */
    public void parseNoticeData(JSONObject jsonObj){
        if (jsonObj == null) return;
        JSONArray jsonArray = jsonObj.optJSONArray("target");
        if (jsonArray == null || jsonArray.length() == 0){
            for (PushSwitchItem item : mSwitchItems){
                item.setOpen(true);
            }
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject temp = jsonArray.getJSONObject(i);
                // A missing push_key gives an empty string, which matches no item; a missing push
                // reads as false.
                String type = temp.optString("push_key");
                boolean isPush = temp.optBoolean("push");
                if (!type.equals(PushSettingType.TYPE_PUSH_MSG)){
                    // A fresh item serves as the lookup key, since equality uses type alone. It
                    // then takes the old item's slot and derives the same name from the same type.
                    PushSwitchItem item = new PushSwitchItem(type, isPush);
                    int j = mSwitchItems.indexOf(item);
                    if (j == -1) continue;
                    mSwitchItems.set(j, item);
                }

            } catch (JSONException e) {
                // Entries that are not JSON objects are logged and skipped.
                e.printStackTrace();
            }
        }
    }

    public int getCount(){
        return mSwitchItems.size();
    }

    public void addItem(PushSwitchItem item){
        mSwitchItems.add(item);
    }

    public PushSwitchItem getNoticeSwitchItem(int position){
        // Positions at or past the end return null. A negative position still reaches
        // ArrayList.get and throws.
        return position < mSwitchItems.size() ? mSwitchItems.get(position) : null;
    }

    /**
     * One switch: its server key, its display label and whether it is on.
     */
    public static class PushSwitchItem implements java.io.Serializable{
        private String type;
        private String name;
        private boolean open;

        public PushSwitchItem(String type, boolean isOpen){
            this.type = type;
            this.open = isOpen;
            // A switch on a String needs a non-null type, or it throws NullPointerException. An
            // unknown type leaves name null.
            switch (type){
                case PushSettingType.TYPE_PUSH_MSG:
                    name = PushSettingType.NAME_PUSH_MSG;
                    break;
                case PushSettingType.TYPE_PARENT_STUDENT_HOMEWORK:
                    name = PushSettingType.NAME_PARENT_STUDENT_HOMEWORK;
                    break;
                case PushSettingType.TYPE_PARENT_STUDENT_ATTENDANCE:
                    name = PushSettingType.NAME_PARENT_STUDENT_ATTENDANCE;
                    break;
                case PushSettingType.TYPE_PARENT_ABSENCE_CONFIRM:
                    name = PushSettingType.NAME_PARENT_ABSENCE_CONFIRM;
                    break;
                case PushSettingType.TYPE_MASTER_MAILBOX:
                    name = PushSettingType.NAME_MASTER_MAILBOX;
                    break;
                case PushSettingType.TYPE_MASTER_TEACHER_COMMENT:
                    name = PushSettingType.NAME_MASTER_TEACHER_COMMENT;
                    break;
                case PushSettingType.TYPE_SELF_ATTENDANCE:
                    name = PushSettingType.NAME_SELF_ATTENDANCE;
                    break;
                case PushSettingType.TYPE_SELF_ANNOUNCE:
                    name = PushSettingType.NAME_SELF_ANNOUNCE;
                    break;
                case PushSettingType.TYPE_TEACHER_STUDENT_ABSENCE:
                    name = PushSettingType.NAME_TEACHER_STUDENT_ABSENCE;
                    break;
                default:
                    break;
            }
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType(){
            return type;
        }

        /**
         * Changing type while the item is in the list changes which response entries and lookups
         * match it.
         */
        public void setType(String type){
            this.type = type;
        }

        public boolean isOpen() {
            return open;
        }

        public void setOpen(boolean open) {
            this.open = open;
        }


        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PushSwitchItem)) return false;
            return this.getType().equals(((PushSwitchItem)obj).getType());
        }

        @Override
        public int hashCode() {
            return type == null ? 0 : type.hashCode();
        }
    }
}
