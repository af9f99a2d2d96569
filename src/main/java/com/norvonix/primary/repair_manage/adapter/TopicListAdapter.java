/*
 * Lists each TopicItem as a padded TextView showing its topicDesc, with the list and context
 * supplied by the shared BaseAdapter.
 */
package com.norvonix.primary.repair_manage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.primary.common.adapter.BaseAdapter;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.repair_manage.model.TopicItem;

import java.util.List;

/** The school's repair topics to choose from. */
public class TopicListAdapter extends BaseAdapter<TopicItem> {

    public TopicListAdapter(List<TopicItem> objects, Context context) {
        super(objects, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its padding, so only a new TextView is padded.
        TextView text = (TextView) convertView;
        if (text == null) {
            text = new TextView(context);
            int pad = Util.dp2px(context, 14);
            text.setPadding(pad, pad, pad, pad);
        }
        // The text is set on every bind, so a recycled view shows the current topic.
        text.setText(getItem(position).topicDesc);
        return text;
    }
}
