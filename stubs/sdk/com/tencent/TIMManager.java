// Stand-in for the Tencent IM SDK: in-process IM client (login by sig, conversations, listeners in memory).
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    private Handler handler;
    private final Map<String, List<TIMConversation>> stores = new HashMap<String, List<TIMConversation>>();
    private List<TIMConversation> conversations = new ArrayList<TIMConversation>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<TIMMessageListener>();
    private TIMUserStatusListener statusListener;
    private String loginUser, owner;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    void post(Runnable r) {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.post(r);
    }

    String getLoginUser() {
        return loginUser;
    }

    /**
     * init and the three setters below do nothing here; in the SDK they set up the client, its
     * local storage and its offline push.
     */
    public void init(Context context) {
    }

    public void enableFriendshipStorage(boolean enable) {
    }

    public void enableGroupInfoStorage(boolean enable) {
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    /** Succeeds iff sig is the lowercase hex MD5 of "imsig:" + identifier. */
    public void login(int sdkAppId, final TIMUser user, String sig, final TIMCallBack cb) {
        // The sig is checked locally when login is called and sdkAppId is ignored, whereas the SDK
        // has its server verify the sig for the app.
        final boolean ok = user.identifier != null && md5("imsig:" + user.identifier).equals(sig);
        post(new Runnable() {
            public void run() {
                if (!ok) {
                    cb.onError(70001, "user sig is invalid");
                    return;
                }
                conversations = store(user.identifier);
                loginUser = owner = user.identifier;
                cb.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        post(new Runnable() {
            public void run() {
                loginUser = null;
                cb.onSuccess();
            }
        });
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Drops the conversation and its messages; false when there is none. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        for (TIMConversation c : conversations) {
            if (c.getType() == type && c.getPeer().equals(peer)) return conversations.remove(c);
        }
        return false;
    }

    public List<TIMConversation> getConversionList() {
        return new ArrayList<TIMConversation>(conversations);
    }

    public long getConversationCount() {
        return conversations.size();
    }

    public TIMConversation getConversationByIndex(long index) {
        return conversations.get((int) index);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        for (TIMConversation c : conversations) {
            if (c.getType() == type && c.getPeer().equals(peer)) return c;
        }
        TIMConversation c = new TIMConversation(type, peer);
        conversations.add(c);
        return c;
    }

    private List<TIMConversation> store(String identifier) {
        if (!stores.containsKey(identifier)) stores.put(identifier, new ArrayList<TIMConversation>());
        return stores.get(identifier);
    }

    /** The server side: a C2C message sent by the signed-in user lands, unread, in the peer's conversation with the sender. */
    void deliver(String peer, TIMMessage sent) {
        List<TIMConversation> theirs = store(peer);
        if (theirs == conversations || loginUser == null) return;
        TIMConversation c = null;
        for (TIMConversation t : theirs) if (t.getType() == TIMConversationType.C2C && t.getPeer().equals(loginUser)) c = t;
        if (c == null) theirs.add(c = new TIMConversation(TIMConversationType.C2C, loginUser));
        TIMMessage copy = new TIMMessage();
        for (int i = 0; i < sent.getElementCount(); i++) copy.addElement(sent.getElement(i));
        copy.conversation = c;
        c.messages.add(copy);
        c.unread++;
    }

    /** The server side: forgets every user's conversations. */
    public void reset() {
        stores.clear();
        conversations = owner == null ? new ArrayList<TIMConversation>() : store(owner);
    }

    /** The other side: a message from peer arrives, is stored as unread and goes to the message listeners. */
    public void receive(String peer, TIMConversationType type, final TIMMessage msg) {
        TIMConversation c = getConversation(type, peer);
        msg.conversation = c;
        c.messages.add(msg);
        c.unread++;
        post(new Runnable() {
            public void run() {
                for (TIMMessageListener l : new ArrayList<TIMMessageListener>(messageListeners)) {
                    if (l.onNewMessages(Collections.singletonList(msg))) break;
                }
            }
        });
    }

    /** The server side: ends this login as kicked off by another device, or as an expired user sig. */
    public void forceOffline(final boolean sigExpired) {
        loginUser = null;
        post(new Runnable() {
            public void run() {
                if (statusListener == null) return;
                if (sigExpired) statusListener.onUserSigExpired();
                else statusListener.onForceOffline();
            }
        });
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
