/*
 * Pairs a Conversation with a UserInfo and gives items an identity based on that user's id. equals
 * and hashCode treat two items with the same id as one and fall back to object identity while no
 * user is set. compareTo orders against a bare UserInfo rather than another item.
 */
package com.norvonix.primary.model.immodel;

public class ImMessageItem implements Comparable<UserInfo>{

    private Conversation conversation;
    private UserInfo imChatUserItem;


    public UserInfo getUserInfoItem() {
        return imChatUserItem;
    }

    public void setUserInfoItem(UserInfo imChatUserItem) {
        this.imChatUserItem = imChatUserItem;
    }

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public boolean equals(Object old) {
        if (old instanceof ImMessageItem) {
            ImMessageItem now = (ImMessageItem) old;
            // Without a user on both sides there is no id to compare, so Object identity decides.
            if (now.imChatUserItem == null || imChatUserItem == null) {
                return super.equals(old);
            } else {
                return (this.imChatUserItem.getId() == null
                        ? now.imChatUserItem.getId() == null
                        : this.imChatUserItem.getId().equals(now.imChatUserItem.getId()));
            }
        } else {
            return super.equals(old);
        }
    }

    @Override
    public int hashCode() {
        if (imChatUserItem == null) {
            return super.hashCode();
        }
        // Matches equals: equal ids give equal hashes, a null id hashes to 0, and an item without
        // a user keeps its identity hash.
        return imChatUserItem.getId() == null ? 0 : imChatUserItem.getId().hashCode();
    }

    @Override
    public int compareTo(UserInfo another) {
        if (another == null)
            return -1;
        // A null id sorts after a set one and compares equal to another null id.
        if (imChatUserItem.getId() == null)
            return another.getId() == null ? 0 : 1;
        if (another.getId() == null)
            return -1;
        // Unequal ids return 1 in both directions, e.g. "a" against "b" and "b" against "a" both
        // give 1, so the result tells only equal or not.
        return imChatUserItem.getId().equals(another.getId()) ? 0 : 1;
    }
}
