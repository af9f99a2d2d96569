/*
 * Builds one notice from a server JSON object, filling the shared BaseItem fields with defaults
 * for absent keys. Identity, hashing and sort order all depend only on message_id, which comes
 * from "business_id". Sorting puts larger ids first.
 */
package com.norvonix.primary.notice;

import com.norvonix.primary.R;
import com.norvonix.primary.model.BaseItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 由json解析出来的消息item
 */
public class NoticeItem extends BaseItem {
    /**
     * 公告接收群体字段
     */
    public String receivers;

    public NoticeItem(JSONObject temp) {
        super();
        picid = R.drawable.default_tangle;
        title = temp.optString("title", "");
        business_type = temp.optInt("type");
        content = temp.optString("content", "");
        publisher_id = temp.optLong("account_id");
        publisher_name = temp.optString("account_name", "");
        publish_time = temp.optString("publish_time", "");

        // Picture URLs are joined with commas and no trailing separator: ["a","b"] becomes "a,b".
        // A missing array gives "".
        JSONArray picturearray = temp.optJSONArray("picture_urls");
        StringBuffer picurlsStringBuffer = new StringBuffer();
        for (int j = 0; picturearray != null && j < picturearray.length(); ++j) {
            String url = picturearray.optString(j, "");
            if (j != 0) {
                picurlsStringBuffer.append(",");
            }
            picurlsStringBuffer.append(url);
        }
        picurls = picurlsStringBuffer.toString();

        message_id = temp.optLong("business_id");
        receivers = temp.optString("receivers", "");
        number = 1;
    }

    @Override
    public int compareTo(BaseItem another) {
        int ret = 0;
        if (this.message_id > another.message_id) {
            ret = -1;
        } else if (this.message_id < another.message_id) {
            ret = 1;
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        boolean flag;
        if (o instanceof NoticeItem) {
            NoticeItem comp = (NoticeItem) o;
            flag = (message_id == comp.message_id);
        } else {
            flag = super.equals(o);
        }

        return flag;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id the same way Long.hashCode does, so equal ids give equal hashes.
        return (int) (message_id ^ (message_id >>> 32));
    }
}
