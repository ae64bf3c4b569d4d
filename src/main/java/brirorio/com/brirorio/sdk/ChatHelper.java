/*
 * A lazily created singleton that funnels chat SDK calls and turns app uids into chat names by
 * prefix. init has to run first: it stores the context used for notifications, installs the one
 * internal receiver, and resumes chat for the cached user. Incoming messages flow from receiver to
 * deliver, which moves them onto the main thread, hands each batch to the registered listeners,
 * then raises one notification per message. Outgoing messages are built with a create method,
 * tagged with setUserAttributes, and sent with sendMessage.
 */
package brirorio.com.brirorio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util2.MessageNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's wrapper around the chat SDK. A chat user is named "czj" plus the app's uid (the
 * official account is uid 2), and the methods here take the uid. Listeners added with
 * addMessageListener hear received messages on the main thread; every received message is also
 * handed to MessageNotifier.
 */
public class ChatHelper {
    /**
     * Put before every uid, e.g. uid 15 becomes chat user czj15. Conversations are looked up by
     * this full name, so with a different prefix the lookups no longer find the stored chats.
     */
    private static final String USER_PREFIX = "czj";
    private static ChatHelper instance;

    /**
     * Set by init, and used only by deliver for notifications.
     */
    private Context context;
    /**
     * Copy-on-write, so a listener may add or remove itself during delivery without disturbing the
     * loop in deliver.
     */
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ChatHelper getInstance() {
        if (instance == null)
            instance = new ChatHelper();
        return instance;
    }

    /**
     * Registers the one SDK listener, and logs the stored user back in to chat, as the SDK does
     * on start.
     */
    public void init(Context context) {
        this.context = context;
        // Removing before adding leaves exactly one registration of receiver, however many times
        // init runs.
        EMClient.getInstance().chatManager().removeMessageListener(receiver);
        EMClient.getInstance().chatManager().addMessageListener(receiver);
        String uid = CacheSettings.getInstance(context).getUserId();
        // The same logged-out test as in MyselfFragment: an empty uid or "0" means no user.
        if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            // Passed false, so no logout comes before this login.
            login(uid, false);
        }
    }

    /**
     * @param logoutFirst true when a user logged out before this login: that chat session is
     *                    closed first
     */
    public void login(String uid, boolean logoutFirst) {
        if (logoutFirst) {
            EMClient.getInstance().logout();
        }
        // The SDK only ever sees the prefixed name, e.g. czj15.
        EMClient.getInstance().login(USER_PREFIX + uid);
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The logged-in user's conversations, keyed by the other side's chat name.
     */
    public Map<String, EMConversation> getAllConversations() {
        // Keys carry the prefix, so a caller strips it to get back the uid.
        return EMClient.getInstance().chatManager().getAllConversations();
    }

    /**
     * The messages with the given user, oldest first (empty when there are none); they count as
     * read from here on.
     */
    public List<EMMessage> loadMessages(String uid) {
        // The conversation is looked up by the prefixed name. It is null when the two users have
        // never chatted.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(USER_PREFIX + uid);
        if (conversation == null) {
            // A fresh empty list each time.
            return new ArrayList<>();
        }
        // Marked read before returning, so merely opening the history clears the unread state.
        conversation.markAllMessagesAsRead();
        return conversation.getAllMessages();
    }

    public void markConversationRead(String uid) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(USER_PREFIX + uid);
        if (conversation != null) {
            // Does the marking step of loadMessages without loading anything. A missing
            // conversation does nothing.
            conversation.markAllMessagesAsRead();
        }
    }

    public EMMessage createTextMessage(String uid, String text) {
        // Addressed to the prefixed name, like every message built here.
        return EMMessage.createTxtSendMessage(text, USER_PREFIX + uid);
    }

    public EMMessage createImageMessage(String uid, String imagePath) {
        // Addressed the same way, with the image given by its local path.
        return EMMessage.createImageSendMessage(imagePath, false, USER_PREFIX + uid);
    }

    /**
     * The sender (uid, name, photo), the receiver and the goods the chat is about travel with the
     * message, so that either side can show who the other one is.
     */
    public void setUserAttributes(EMMessage message, String uid, String name, String photo, String toUid,
                                  String toName, String toPhoto, String goodsId, String goodsImg) {
        message.setAttribute("from_user_id", uid);
        message.setAttribute("from_user_name", name);
        message.setAttribute("from_user_photo", photo);
        message.setAttribute("to_user_id", toUid);
        message.setAttribute("to_user_name", toName);
        message.setAttribute("to_user_photo", toPhoto);
        // The goods keys are not paired and are read as they are on either side.
        message.setAttribute("goods_id", goodsId);
        message.setAttribute("goods_img", goodsImg);
    }

    public void sendMessage(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * A message attribute, "" when it is missing. The from_user_* values name the other side of
     * the chat: for a message the logged-in user sent, they are read from to_user_*.
     */
    public static String getStringAttribute(EMMessage message, String key) {
        try {
            // For example, on a sent message from_user_name is read from to_user_name, so the
            // caller always gets the other party. Received messages and goods_* keys are read as
            // asked.
            if (message.direct() == EMMessage.Direct.SEND && key.startsWith("from_user_")) {
                key = "to_user_" + key.substring("from_user_".length());
            }
            // A missing value becomes "", so callers never get null.
            String value = message.getStringAttribute(key);
            return value == null ? "" : value;
        } catch (Exception e) {
            // Any exception from the lookup also yields "".
            return "";
        }
    }

    /**
     * The only listener registered with the SDK. It forwards received messages and drops every
     * other event.
     */
    private final EMMessageListener receiver = new EMMessageListener() {
        @Override
        public void onMessageReceived(final List<EMMessage> messages) {
            // The SDK may call from its own thread; the app's listeners touch views.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // When already on the main thread, the batch is delivered at once.
                deliver(messages);
            } else {
                // Otherwise the same list is posted and delivered on the next main-loop turn.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(messages);
                    }
                });
            }
        }

        // Command messages, acknowledgements and changes are not forwarded to app listeners.
        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    private void deliver(List<EMMessage> messages) {
        // App listeners get the whole batch before any notification is raised.
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(messages);
        }
        for (EMMessage message : messages) {
            try {
                // Each message gets its own notification attempt. A failure is logged and the next
                // message is still notified.
                MessageNotifier.getInstance(context).showMessageNotification(message);
            } catch (Exception e) {
                Logger.warn("ChatHelper", "no notification: " + e);
            }
        }
    }
}
