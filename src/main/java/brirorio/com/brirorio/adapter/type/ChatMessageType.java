/*
 * Maps a chat view-type number to the holder class that draws it. getViewHolderByIndex scans the
 * constants in declaration order and returns the holder of the first one whose index matches.
 */
package brirorio.com.brirorio.adapter.type;

import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.holder.TagsHolder;
import brirorio.com.brirorio.adapter.holder.chat.LeftImageMessageHolder;
import brirorio.com.brirorio.adapter.holder.chat.RightImageMessageHolder;
import brirorio.com.brirorio.adapter.holder.chat.LeftTextMessageHolder;
import brirorio.com.brirorio.adapter.holder.chat.RightTextMessageHolder;

/**
 * enum itemViewType
 */
public enum ChatMessageType {
    MESSAGE_TEXT_LEFT(0, LeftTextMessageHolder.class),

    MESSAGE_TEXT_RIGHT(1, RightTextMessageHolder.class),

    MESSAGE_IMG_LEFT(2, LeftImageMessageHolder.class),

    MESSAGE_IMG_RIGHT(3, RightImageMessageHolder.class),

    UNKNOWN(-1, LeftTextMessageHolder.class);

    /**
     * Each constant has its own index from -1 to 3, so at most one constant can match a lookup.
     */
    private int index;
    private Class<? extends BaseHolder> viewHolder;

    ChatMessageType(int index, Class<? extends BaseHolder> viewHolder) {
        this.index = index;
        this.viewHolder = viewHolder;
    }

    private Class<? extends BaseHolder> getViewHolder() {
        return viewHolder;
    }

    private int getIndex() {
        return index;
    }

    /**
     * A linear scan over values(). Index 3, for example, returns RightImageMessageHolder.
     */
    public static Class<? extends BaseHolder> getViewHolderByIndex(int index) {
        for (ChatMessageType type : ChatMessageType.values()) {
            if (type.getIndex() == index) {
                return type.getViewHolder();
            }
        }

        // Any unmatched index, such as 4, yields TagsHolder rather than a chat holder. Only -1
        // reaches UNKNOWN's LeftTextMessageHolder.
        return TagsHolder.class;
    }
}
