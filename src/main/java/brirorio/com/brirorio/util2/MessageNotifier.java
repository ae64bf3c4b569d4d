/*
 * Posts a system notification for an incoming Hyphenate text message unless it comes from the peer
 * of the chat currently open. A single shared instance is kept; getInstance prefers the
 * application context from AppManager and replaces the stored context on every call. Tapping the
 * notification opens MainActivity with the message attached as an extra.
 */
package brirorio.com.brirorio.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.application.AppManager;

/**
 * 消息通知类
 */
public class MessageNotifier {

    /**
     * Request code for the next PendingIntent; bumped after each notification so each one keeps
     * its own intent extras instead of FLAG_UPDATE_CURRENT rewriting an earlier one.
     */
    private int notifyId = 0;

    private Context context;

    public MessageNotifier(Context context) {
        this.context = context;
    }

    private static MessageNotifier INSTANCE = null;

    public static MessageNotifier getInstance(Context context) {
        if (AppManager.getInstance().getContext() != null) {
            context = AppManager.getInstance().getContext();
        }
        if (INSTANCE == null) {
            INSTANCE = new MessageNotifier(context);
        } else {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    /**
     * 显示消息到通知栏
     *
     * @param message 消息实体
     */
    public void showMessageNotification(EMMessage message) throws Exception {
        // 检查是否是当前正在聊天的对方发来的消息，聊天界面已打开时不需要通知
        String fromUserId = message.getStringAttribute("from_user_id");
        if (fromUserId != null && fromUserId.equals(AppManager.getInstance().getChatPeerId())) {
            return;
        }

        // Only text bodies are handled; any other body type fails this cast and the exception
        // propagates to the caller.
        EMTextMessageBody textBody = (EMTextMessageBody) message.getBody();
        String content = textBody.getMessage();// 消息主体
        String fromUserName = message.getStringAttribute("from_user_name");// 用户名称

        // Nothing is posted when the sender name or text is empty or no context is set.
        if (!TextUtils.isEmpty(fromUserName) && !TextUtils.isEmpty(content) && context != null) {

            Notification.Builder builder = new Notification.Builder(context);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.mipmap.ic_launcher);

            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_SOUND);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("KEY_NOTIFY_TO", 1);
            if (message != null) {
                intent.putExtra("extra_message", message);
            }

            PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentTitle(fromUserName).setContentText(content).setContentIntent(pi);

            notifyId++;
            builder.setTicker(fromUserName + ":" + content);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != manager) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0起通知须有渠道
                    // Creating a channel with an id that already exists does not add a second
                    // channel, so this can run on every message.
                    manager.createNotificationChannel(new NotificationChannel("p2p", "私信", NotificationManager.IMPORTANCE_DEFAULT));
                    builder.setChannelId("p2p");
                }
                // Tag "p2p"+fromUserId with id 0 makes a newer message from the same sender
                // replace the previous notification, while different senders each get their own.
                manager.notify("p2p" + fromUserId, 0, builder.build());
            }
        }
    }
}
