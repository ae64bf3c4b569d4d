// Stand-in for the chat SDK's (com.hyphenate) client, which can't be had here: one per process,
// it holds the logged-in chat user and the chat manager (the in-process message store). Login
// takes no password, as the store has no accounts.
package com.hyphenate.chat;

public class EMClient {
    private static EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(String username) {
        currentUser = username;
    }

    public void logout() {
        currentUser = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
