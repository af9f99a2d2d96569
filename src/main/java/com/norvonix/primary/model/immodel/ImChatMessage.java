/*
 * Base of all chat message wrappers around a TIMMessage. Subclasses give only a summary string.
 * showMessage picks the left or right side by sender and puts that summary into the bubble as a
 * plain TextView.
 */
package com.norvonix.primary.model.immodel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.adapter.imadapter.ChatAdapter;
import com.tencent.TIMMessage;

/**
 * 聊天消息：自己发的显示在右侧，对方的在左侧，气泡里是消息的摘要文字。
 */
public abstract class ImChatMessage {
    protected final TIMMessage message;

    protected ImChatMessage(TIMMessage message) {
        this.message = message;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public abstract String getSummary();

    /**
     * Hides the sender name, system line, sending spinner, error mark and right description on
     * every call, so a reused holder carries nothing over from its previous message.
     */
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        boolean self = message.isSelf();
        viewHolder.leftPanel.setVisibility(self ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(self ? View.VISIBLE : View.GONE);
        viewHolder.sender.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
        viewHolder.sending.setVisibility(View.GONE);
        viewHolder.error.setVisibility(View.GONE);
        viewHolder.rightDesc.setVisibility(View.GONE);
        RelativeLayout bubble = self ? viewHolder.rightMessage : viewHolder.leftMessage;
        // The bubble's old contents are removed first; a recycled holder would otherwise stack
        // summaries from earlier messages.
        bubble.removeAllViews();
        TextView text = new TextView(context);
        text.setText(getSummary());
        bubble.addView(text);
    }
}
