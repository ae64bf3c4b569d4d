// Stand-in for the chat SDK's (com.hyphenate) message listener, which can't be had here. The chat
// stand-in calls onMessageReceived when a message is sent to the logged-in user; the other
// callbacks are the ones the app's listeners implement and are never fired by it.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
