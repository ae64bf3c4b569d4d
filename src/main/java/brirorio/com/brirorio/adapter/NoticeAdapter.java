/*
 * Lists chat conversations as rows with the sender's avatar and name, the last message's content
 * and relative time, and an unread badge. Each row is built from the conversation's last message,
 * whose string attributes supply the sender photo and name. Tapping a row hides its badge, marks
 * the conversation read and passes the last message to P2pActivity.startWithMessage.
 */
package brirorio.com.brirorio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.sdk.ChatHelper;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.List;

public class NoticeAdapter extends AbstractListAdapter {

    public NoticeAdapter(Context context, List<?> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView convertView lacks the NoticeViewHolder tag, so a new row is inflated instead
        // of reusing it.
        if((convertView == null) || (convertView instanceof TextView)) {
            convertView = createViewHolder(parent, position);
        }

        final NoticeViewHolder holder = (NoticeViewHolder) convertView.getTag();
        // Items must be EMConversation objects; any other type throws ClassCastException here,
        // outside the try block.
        final EMConversation conversation = (EMConversation) getItem(position);
        try {
            // A null conversation leaves the row showing whatever a recycled view last held.
            if (null != conversation) {
                final EMMessage message = conversation.getLastMessage();
                if (conversation.getUnreadMsgCount() > 0) {
                    // The count is concatenated into a String, because passing the int directly
                    // would make setText treat it as a string resource id.
                    holder.unreadCount.setText(conversation.getUnreadMsgCount() + "");
                    holder.unreadCount.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadCount.setVisibility(View.GONE);
                }

                // If there is no last message, message is null and this throws. The catch below
                // logs it, and the remaining fields keep their previous content.
                String time = DateUtil.formatRelative(message.getMsgTime());
                // Concatenating with an empty string turns a null time into the text "null", so
                // only an empty formatted result hides the time label.
                if (TextUtils.isEmpty("" + time)) {
                    holder.time.setVisibility(View.GONE);
                } else {
                    holder.time.setVisibility(View.VISIBLE);
                    holder.time.setText("|  " + time);
                }

                // If there is no sender photo attribute, the default head drawable is shown.
                // Otherwise the photo is loaded as a circle, with the same drawable passed along.
                if (TextUtils.isEmpty(ChatHelper.getStringAttribute(message, "from_user_photo"))) {
                    holder.avatar.setImageResource(R.drawable.ic_head);
                } else {
                    ImageLoader.getInstance().loadCircleImage(context, ChatHelper.getStringAttribute(message, "from_user_photo"), holder.avatar, R.drawable.ic_head);
                }

                holder.title.setText(ChatHelper.getStringAttribute(message, "from_user_name"));
                // Image messages show a fixed label, text messages their text, and any other type
                // no text, so the row still gets its listener below.
                if (message.getType() == EMMessage.Type.IMAGE) {
                    holder.content.setText("[图片]");
                } else if (message.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                    holder.content.setText(txtBody.getMessage());
                } else {
                    holder.content.setText("");
                }

                // The handler captures this row's conversation and last message. It is reset on
                // each bind so a recycled row opens the right conversation.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.unreadCount.setVisibility(View.GONE);
                        conversation.markAllMessagesAsRead();
                        P2pActivity.startWithMessage(context, message);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error("NoticeAdapter", "" + e.getMessage());
        }
        return convertView;
    }

    /**
     * Looks up each child view once and stores the holder as the row's tag, for getView to reuse.
     */
    private View createViewHolder(ViewGroup parent, int position) {
        NoticeViewHolder holder = new NoticeViewHolder();
        View convertView = inflater.inflate(R.layout.layout_list_item_user_notice2, parent, false);

        holder.avatar = (ImageView)convertView.findViewById(R.id.iv_user_img);
        holder.unreadCount = (TextView) convertView.findViewById(R.id.tv_unread);
        holder.title = (TextView)convertView.findViewById(R.id.tv_title);
        holder.tag = (TextView) convertView.findViewById(R.id.tv_tag);
        holder.content = (TextView)convertView.findViewById(R.id.tv_content);
        holder.time = (TextView) convertView.findViewById(R.id.tv_time);
        holder.goodIcon = (ImageView) convertView.findViewById(R.id.iv_good);
        holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Per-row cache of child views, kept in the row's tag.
     */
    static class NoticeViewHolder {
        ImageView avatar;
        TextView unreadCount;
        TextView title;
        TextView tag;
        TextView content;
        TextView time;
        ImageView goodIcon;
        RelativeLayout itemLayout;
    }
}
