/*
 * Feeds a list view of chat messages, one item_imchat row per message; each row has a left and a
 * right message area, side panels, a sending spinner, an error icon and a system-message line.
 * getView reuses rows through a holder kept in the view tag, loads both avatars, then hands the
 * holder to the message's showMessage, which fills the row. The message list is held by reference,
 * so callers change it and then notify the adapter.
 */
package com.norvonix.primary.adapter.imadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.User;
import com.norvonix.primary.model.immodel.ImChatMessage;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private final String TAG = "ChatAdapter";
    private Context context;
    private List<ImChatMessage> messages;
    private View view;
    private ViewHolder viewHolder;
    /**
     * Read once in the constructor; its picture_url is read again on every getView, so changes to
     * that same object show, but a different user set in the manager later is not seen here.
     */
    private User user;
    private String chaterFaceUrl;

    public ChatAdapter(Context context, String chaterFaceUrl, List<ImChatMessage> messages) {
        this.context = context;
        this.chaterFaceUrl = chaterFaceUrl;
        this.messages = messages;
        user = UserDataManager.getInstance().getUser();
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_imchat, null);
            viewHolder = new ViewHolder();
            viewHolder.leftMessage = (RelativeLayout) view.findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) view.findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) view.findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) view.findViewById(R.id.rightPanel);
            viewHolder.sending = (ProgressBar) view.findViewById(R.id.sending);
            viewHolder.error = (ImageView) view.findViewById(R.id.sendError);
            viewHolder.sender = (TextView) view.findViewById(R.id.sender);
            viewHolder.systemMessage = (TextView) view.findViewById(R.id.systemMessage);
            viewHolder.rightAvatar = (ImageView) view.findViewById(R.id.rightAvatar);
            viewHolder.leftAvatar = (ImageView) view.findViewById(R.id.leftAvatar);
            viewHolder.rightDesc = (TextView) view.findViewById(R.id.rightDesc);

            // The tag is how the recycled branch above gets the holder back; without it getTag
            // returns null and the holder use below fails.
            view.setTag(viewHolder);

        }
        // Both avatars are set on every bind whichever side the message is on, so a recycled row
        // never keeps images from its previous message.
        GlideUtil.showImage(context,user.picture_url,viewHolder.rightAvatar);
        GlideUtil.showImage(context,chaterFaceUrl,viewHolder.leftAvatar);
        ImChatMessage data = (ImChatMessage) messages.get(position);
        // The adapter does not branch on message kind; all per-row display choices are left to
        // showMessage writing into the holder.
        data.showMessage(viewHolder, context);
        return view;
    }


    /**
     * Its fields are public because showMessage on the message objects writes to them directly.
     */
    public class ViewHolder {
        public RelativeLayout leftMessage, rightMessage;
        public TextView sender, systemMessage;
        public RelativeLayout leftPanel, rightPanel;
        public ProgressBar sending;
        public ImageView error;
        public TextView rightDesc;
        public ImageView rightAvatar;
        public ImageView leftAvatar;
    }

}
