/*
 * Runs a one-to-one chat screen over the Tencent IM SDK. navToChat packs the peer id, conversation
 * type and title into the intent. onCreate resolves the conversation from them, looks up the
 * peer's face URL among the cached IM user infos, loads recent history and registers this activity
 * as a message listener until onDestroy. Three writers share the messages list: the history load,
 * send() and onNewMessages(). refresh() redraws the list and scrolls to the last entry.
 */
package com.norvonix.primary.activity.imactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.norvonix.primary.R;
import com.norvonix.primary.adapter.imadapter.ChatAdapter;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.offline_push.MessageEvent;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.immodel.ImChatMessage;
import com.norvonix.primary.model.immodel.TextMessage;
import com.norvonix.primary.model.immodel.UserInfo;
import com.norvonix.primary.view.InputMessageView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个人的聊天：显示会话里的文字消息，收到新消息时追加并标为已读，输入框发送文字消息（发出的消息经MessageEvent告知会话列表）。
 */
public class ActivityChatConversation extends BasicAppCompatActivity implements TIMMessageListener {
    private final List<ImChatMessage> messages = new ArrayList<>();
    private TIMConversation conversation;
    private ChatAdapter adapter;
    private ListView listView;

    public static void navToChat(Context context, String identify, TIMConversationType type, String name) {
        Intent intent = new Intent(context, ActivityChatConversation.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        intent.putExtra(INTENT_KEY_TITLE, name);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initLayout(pageTitle, true, false, "");
        findViewById(R.id.public_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String identify = getIntent().getStringExtra("identify");
        conversation = TIMManager.getInstance().getConversation(
                (TIMConversationType) getIntent().getSerializableExtra("type"), identify);
        String face = "";
        // When several user infos match, the last one wins; with no match the adapter gets an
        // empty face URL.
        for (UserInfo info : UserDataManager.getInstance().getImUserInfoList()) {
            if (info.getId() != null && info.getId().equals(identify)) face = info.getFaceUrl();
        }
        adapter = new ChatAdapter(this, face, messages);
        listView = (ListView) findViewById(R.id.chat_list);
        listView.setAdapter(adapter);
        ((InputMessageView) findViewById(R.id.chat_input)).setOnSendListener(new InputMessageView.OnSendListener() {
            @Override
            public void onSend(String msg, long feedId, long parentId) {
                send(msg);
            }
        });
        // Removed again in onDestroy; otherwise the IM manager would keep calling this finished
        // activity.
        TIMManager.getInstance().addMessageListener(this);
        // Asks for at most 50 messages, with null as the starting message.
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                showToast("消息读取失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                // Reversed while copying: a returned [c, b, a] is appended as a, b, c, so the last
                // message sits at the bottom where refresh() scrolls.
                for (int i = list.size() - 1; i >= 0; i--) messages.add(new TextMessage(list.get(i)));
                conversation.setReadMessage();
                refresh();
            }
        });
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(this);
        super.onDestroy();
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    private void send(String text) {
        // Empty or null text sends nothing.
        if (TextUtils.isEmpty(text)) return;
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                showToast("发送失败");
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                // Added only after the SDK reports the message sent; a failed send leaves the list
                // unchanged apart from the toast.
                messages.add(new TextMessage(sent));
                refresh();
                MessageEvent.getInstance().onNewMessage(sent);
            }
        });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            TIMConversation from = message.getConversation();
            // Only messages whose conversation matches this one in both type and peer are added;
            // messages from other chats are ignored here.
            if (from != null && from.getType() == conversation.getType()
                    && TextUtils.equals(from.getPeer(), conversation.getPeer())) {
                messages.add(new TextMessage(message));
                conversation.setReadMessage();
            }
        }
        // Runs for every batch, even when no message matched.
        refresh();
        // Returning false leaves the batch for the SDK's other registered listeners as well.
        return false;
    }
}
