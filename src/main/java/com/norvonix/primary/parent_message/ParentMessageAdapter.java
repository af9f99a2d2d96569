/*
 * Fills parent message list rows, reusing recycled row views through a holder stored as each
 * view's tag. Each row shows the sender name, the content, the time and a read-state badge. The
 * badge text, background and text colour all follow the item's status, and a null item blanks the
 * row.
 */
package com.norvonix.primary.parent_message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.adapter.BaseAdapter;

import java.util.List;

public class ParentMessageAdapter extends BaseAdapter<MessageItem> {

    public ParentMessageAdapter(List<MessageItem> objects, Context context) {
        super(objects, context);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is passed in. The holder goes into the tag,
        // so later binds of a recycled row skip the id lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageItem item = getItem(position);
        // Clearing the text for a null item keeps a recycled row from showing the previous item's
        // data.
        if (item == null) {
            holder.textTitle.setText("");
            holder.textTime.setText("");
            holder.textName.setText("");
            holder.textStateRead.setVisibility(View.GONE);
        } else {
            holder.textName.setText(item.getParentName());
            holder.textTitle.setText(item.getContent());
            holder.textTime.setText(item.getCreateTime());
            // Status 1 counts as read. Any other value, such as 0 or 2, gets the unread text,
            // background and colour.
            holder.textStateRead.setText(item.getStatus() == 1 ? "已读" : "未读");
            holder.textStateRead.setBackgroundResource(item.getStatus() == 1 ? R.drawable.bg_parent_message_state_read : R.drawable.bg_parent_message_state_unread);
            holder.textStateRead.setTextColor(item.getStatus() == 1 ? context.getResources().getColor(R.color.login) : context.getResources().getColor(R.color.gray_announce));
        }

        return convertView;
    }

    /**
     * ButterKnife.bind in the constructor fills these fields, so the inflated layout must contain
     * all four ids.
     */
    static class ViewHolder {
        @BindView(R.id.text_title)
        TextView textTitle;
        @BindView(R.id.text_time)
        TextView textTime;
        @BindView(R.id.text_name)
        TextView textName;
        @BindView(R.id.text_state_read)
        TextView textStateRead;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

}
