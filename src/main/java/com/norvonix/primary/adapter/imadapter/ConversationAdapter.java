/*
 * Lists chat conversations, one row per item pairing a conversation with the other party's user
 * info. getView recycles rows through a holder stored in the view tag. It shows the face URL
 * through Glide, or, when the URL is empty, falls back to the conversation's own avatar resource.
 * It then fills the nickname, the last-message summary, the formatted last-message time and an
 * unread-count badge.
 */
package com.norvonix.primary.adapter.imadapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.model.immodel.Conversation;
import com.norvonix.primary.model.immodel.ImMessageItem;
import com.norvonix.primary.model.immodel.UserInfo;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    private View view;
    private Context context;
    private List<ImMessageItem> list;
    private int resourceId;

    public ConversationAdapter(Context context,  int resourceId,List<ImMessageItem> list) {
        this.context = context;
        this.list = list;
        this.resourceId=resourceId;
    }

    public int getCount() {
        return list.size();
    }

    public ImMessageItem getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }


    /**
     * Marked for API 16 because View.setBackground, used for the unread badge below, only exists
     * from that level.
     */
    @TargetApi(16)
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) view.findViewById(R.id.name);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView) view.findViewById(R.id.last_message);
            viewHolder.time = (TextView) view.findViewById(R.id.message_time);
            viewHolder.unread = (TextView) view.findViewById(R.id.unread_num);
            view.setTag(viewHolder);
        }
        Conversation chatdata = getItem(position).getConversation();
        UserInfo userInfoItem = getItem(position).getUserInfoItem();
        // An empty face URL means no remote picture; Glide.clear cancels any load still bound to
        // this recycled image view, so a late download cannot overwrite the local avatar set next.
        if (userInfoItem.getFaceUrl().isEmpty()||userInfoItem.getFaceUrl().equals("")) {
            Glide.clear(viewHolder.avatar);
            viewHolder.avatar.setImageResource(chatdata.getAvatar());
        } else {
            GlideUtil.showImage(context,userInfoItem.getFaceUrl(),viewHolder.avatar);
        }
        viewHolder.tvName.setText(userInfoItem.getNickName());
        viewHolder.lastMessage.setText(chatdata.getLastMessageSummary());
        viewHolder.time.setText(Util.getTimeStr(chatdata.getLastMessageTime()));
        // Zero or a negative count hides the badge with INVISIBLE rather than GONE, so the view
        // still takes up its space in the row.
        long unRead = chatdata.getUnreadNum();
        if (unRead <= 0) {
            viewHolder.unread.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.unread.setVisibility(View.VISIBLE);
            String unReadStr = String.valueOf(unRead);
            // Badge style follows the count: 1 to 9 uses point1, and 10 or more uses point2. Above
            // 99 the digits are replaced by the time_more string. For example, 7 shows "7", 42
            // shows "42" on point2, and 150 shows the time_more text on point2.
            if (unRead < 10) {
                viewHolder.unread.setBackground(context.getResources().getDrawable(R.drawable.point1));
            } else {
                viewHolder.unread.setBackground(context.getResources().getDrawable(R.drawable.point2));
                if(unRead>99){
                    unReadStr=context.getResources().getString(R.string.time_more);
                }
            }
            viewHolder.unread.setText(unReadStr);

        }

        return view;
    }

    public class ViewHolder {
        public ImageView avatar;
        public TextView tvName, lastMessage, time, unread;

    }

}
