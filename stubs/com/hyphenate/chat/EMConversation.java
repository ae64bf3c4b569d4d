// Stand-in for the chat SDK's (com.hyphenate) conversation, which can't be had here: the messages
// between one user (the owner) and one other user, oldest first. Unread are the messages sent to
// the owner that the owner has not read.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String owner;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String owner) {
        this.owner = owner;
    }

    synchronized void appendMessage(EMMessage message) {
        messages.add(message);
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread && owner.equals(message.getTo())) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : messages) {
            if (owner.equals(message.getTo())) {
                message.unread = false;
            }
        }
    }
}
