// Stand-in for the chat SDK's (com.hyphenate) chat manager, which can't be had here: an
// in-process message store. A message sent lands in the sender's conversation with the receiver
// and in the receiver's conversation with the sender; when the receiver is the logged-in user,
// the listeners hear it at once, on the sending thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    // user -> (other user -> conversation)
    private final Map<String, Map<String, EMConversation>> store = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            return;// made while no one was logged in: it goes nowhere
        }
        synchronized (store) {
            conversation(message.getFrom(), message.getTo()).appendMessage(message);
            if (!message.getTo().equals(message.getFrom())) {
                conversation(message.getTo(), message.getFrom()).appendMessage(message);
            }
        }
        if (message.getTo().equals(EMClient.getInstance().getCurrentUser())) {
            for (EMMessageListener listener : listeners) {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    /**
     * The logged-in user's conversation with the given user, or null when they have none.
     */
    public EMConversation getConversation(String username) {
        synchronized (store) {
            Map<String, EMConversation> conversations = store.get(EMClient.getInstance().getCurrentUser());
            return conversations == null ? null : conversations.get(username);
        }
    }

    /**
     * The logged-in user's conversations by the other user's name, the latest message first.
     */
    public Map<String, EMConversation> getAllConversations() {
        List<Map.Entry<String, EMConversation>> entries = new ArrayList<>();
        synchronized (store) {
            Map<String, EMConversation> conversations = store.get(EMClient.getInstance().getCurrentUser());
            if (conversations != null) {
                entries.addAll(conversations.entrySet());
            }
        }
        Collections.sort(entries, new Comparator<Map.Entry<String, EMConversation>>() {
            @Override
            public int compare(Map.Entry<String, EMConversation> a, Map.Entry<String, EMConversation> b) {
                return Long.compare(b.getValue().getLastMessage().getMsgTime(), a.getValue().getLastMessage().getMsgTime());
            }
        });
        Map<String, EMConversation> result = new LinkedHashMap<>();
        for (Map.Entry<String, EMConversation> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    private EMConversation conversation(String owner, String other) {
        Map<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new HashMap<>();
            store.put(owner, conversations);
        }
        EMConversation conversation = conversations.get(other);
        if (conversation == null) {
            conversation = new EMConversation(owner);
            conversations.put(other, conversation);
        }
        return conversation;
    }
}
