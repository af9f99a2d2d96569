/*
 * Renders each reply record as one styled line: the sender name, then optionally a reply marker
 * and the receiver name, then a colon and the reply text. The whole line goes into the name
 * TextView. Both names are coloured with R.color.green_reply spans, while the marker, colon and
 * content keep the view's default colour. Rows are read straight from the caller's list by
 * position.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.model.ReplyData;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ReplyData> mReplys;
    private int width;

    public ReplyAdapter(Context context, ArrayList<ReplyData> replys) {
        mContext = context;
        mReplys = replys;
        width = (int) mContext.getResources().getDimension(R.dimen.baby_icon_review);
    }

    @Override
    public int getCount() {
        return mReplys.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertview == null) {
            convertview = LayoutInflater.from(mContext).inflate(R.layout.item_reply,null);
            mViewHolder = new ViewHolder();
            mViewHolder.name = (TextView) convertview.findViewById(R.id.item_reply_name);
            mViewHolder.time = (TextView) convertview.findViewById(R.id.item_reply_time);
            mViewHolder.content = (TextView) convertview.findViewById(R.id.item_reply_content);
            mViewHolder.receiverName = (TextView) convertview.findViewById(R.id.item_reply_receiver);
            convertview.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertview.getTag();
        }
        // The record is read directly from the list, not through getItem.
        ReplyData data = mReplys.get(position);

        String reply = data.getContent();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String name = data.getSender_name();
        // The sender name is appended first so its span covers 0 to name.length(); a null sender
        // name makes the length call throw.
        builder.append(name);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_reply));
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text appended right after
        // the name.
        builder.setSpan(blueSpan,0,name.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The receiver part is added only when the receiver name is non-empty, the ids differ, the
        // two names differ and the receiver name is not the literal text "null". Example: sender A
        // replying to B yields A, marker, B, colon, content, while a record whose receiver name
        // equals the sender's yields A, colon, content.
        if(!TextUtils.isEmpty(data.getReceiver_name()) && data.getSender_id() != data.getReceiver_id() &&
                !data.getSender_name().equals(data.getReceiver_name()) && !data.getReceiver_name().equals("null")) {
            String receiver = data.getReceiver_name();
            String replyStr = "回复";
            builder.append(replyStr).append(receiver);
            ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.green_reply));
            // The span starts after the sender name and the marker and ends at the current builder
            // length, so it covers exactly the receiver name. Example: a 3-character name and a
            // marker of length m start the span at 3 + m.
            builder.setSpan(blueSpan1,name.length() + replyStr.length(),builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The colon and the content are appended in every case and stay uncoloured.
        builder.append(":");
        builder.append(reply);
        mViewHolder.name.setText(builder);

        return convertview;
    }

    class ViewHolder {
        private TextView name;
        private TextView time;
        private TextView content;
        private TextView receiverName;
    }
}
