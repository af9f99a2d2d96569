package com.norvonix.primary.videogo;

import com.norvonix.primary.model.OlVideoItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cameras of the online video list (reply of Macro.getOlVideoList, target[]). */
public class OnlineVideoData {
    private final ArrayList<OlVideoItem> items = new ArrayList<OlVideoItem>();

    public void parseOlVideoList(JSONObject json) {
        items.clear();
        JSONArray array = json == null ? null : json.optJSONArray("target");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject temp = array.optJSONObject(i);
            if (temp != null) {
                OlVideoItem item = new OlVideoItem();
                item.parseOlVideoItem(temp);
                items.add(item);
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public OlVideoItem getOlVideoItem(int position) {
        return items.get(position);
    }

    public ArrayList<OlVideoItem> getOlViedoItemList() {
        return items;
    }
}
