/*
 * Builds one homework evaluation entry from a JSON object and exposes its fields through plain
 * getters. The scalar fields come from the nested catContent object, and keys missing from it fall
 * back to empty strings, zero or false. Replies come from the top-level replies array. Only
 * replies of type 2 are kept; they are stored and counted through the reply list setter and reply
 * counter inherited from BaseItem.
 */
package com.norvonix.primary.homework_evaluation;

import android.support.annotation.NonNull;

import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ReplyData;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkEvaluationItem extends BaseItem implements Serializable {

    private boolean active;
    private boolean top;
    private String title;
    private long id;
    private String abstract_txt;
    private String link;
    private String cover_url;
    private long cover_id;
    private String content;
    private int order;
    private String create_time;
    private String update_time;
    private int content_type;
    private int cat_id;

    public HomeworkEvaluationItem() {
    }

    public void parse(JSONObject json) {
        // catContent must be present: optJSONObject returns null when the key is absent, and the
        // first optBoolean call would then throw NullPointerException.
        JSONObject catContent = json.optJSONObject("catContent");

        active = catContent.optBoolean("active");
        top = catContent.optBoolean("top");
        title = catContent.optString("title", "");
        id = catContent.optLong("id");
        abstract_txt = catContent.optString("abstract_txt", "");
        link = catContent.optString("link", "");
        cover_url = catContent.optString("cover_url", "");
        cover_id = catContent.optLong("cover_id");
        content = catContent.optString("content", "");
        order = catContent.optInt("order");
        create_time = catContent.optString("create_time", "");
        update_time = catContent.optString("update_time", "");
        content_type = catContent.optInt("content_type");
        cat_id = catContent.optInt("cat_id");

        JSONArray replyArray = json.optJSONArray("replies");
        ArrayList<ReplyData> replysItems = new ArrayList<>();
        // A missing or empty replies array still ends with an empty list being passed to
        // setmReplys.
        if (replyArray != null && replyArray.length() > 0) {
            for (int j = 0; j < replyArray.length(); j++) {
                // getJSONObject throws JSONException for an element that is not an object; that
                // element is skipped and the loop goes on with the next one.
                try {
                    JSONObject obj = replyArray.getJSONObject(j);

                    ReplyData reply = new ReplyData();
                    reply.parseReplyData(obj);
                    // Replies of any other type are parsed but dropped, so they neither appear in
                    // the list nor raise the count.
                    if (reply.getReply_type() == 2) {
                        replysItems.add(reply);
                        // parse only increments the counter and never resets it, so counting
                        // starts from its value before the call. For example, from 0, replies of
                        // types 2, 1 and 2 leave it at 2.
                        num_of_reply++;
                    }
                } catch (JSONException e) {
                }
            }
        }
        setmReplys(replysItems);
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTop() {
        return top;
    }

    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }

    public String getAbstract_txt() {
        return abstract_txt;
    }

    public String getLink() {
        return link;
    }

    public String getCover_url() {
        return cover_url;
    }

    public long getCover_id() {
        return cover_id;
    }

    public String getContent() {
        return content;
    }

    public int getOrder() {
        return order;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public int getContent_type() {
        return content_type;
    }

    public int getCat_id() {
        return cat_id;
    }

    @Override
    public int compareTo(@NonNull BaseItem o) {
        return 0;
    }
}
