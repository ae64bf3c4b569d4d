/*
 * Maps a list view-type number to the holder class that draws that row. getViewHolderByIndex scans
 * the constants in declaration order, which does not follow index order, and returns the holder of
 * the matching one. Several types share a holder. Indexes 4, 5, 6 and 7 all give GoodsSaleHolder,
 * 8 and 9 give SaleAppointHolder, and 15 and 16 give UserNoticeHolder.
 */
package brirorio.com.brirorio.adapter.type;

import brirorio.com.brirorio.adapter.holder.BaseHolder;
import brirorio.com.brirorio.adapter.holder.DynamicCommentHolder;
import brirorio.com.brirorio.adapter.holder.GoodsItemHolder;
import brirorio.com.brirorio.adapter.holder.GoodsPairHolder;
import brirorio.com.brirorio.adapter.holder.GoodsPraiseHolder;
import brirorio.com.brirorio.adapter.holder.GoodsSaleHolder;
import brirorio.com.brirorio.adapter.holder.SaleAppointHolder;
import brirorio.com.brirorio.adapter.holder.TagsHolder;
import brirorio.com.brirorio.adapter.holder.TitleHolder;
import brirorio.com.brirorio.adapter.holder.UserNoticeHolder;

/**
 * enum itemViewType
 */
public enum ItemViewType {
    TAG(1, TagsHolder.class),

    GOODS_ONE(2, GoodsItemHolder.class),

    GOODS_TWO(3, GoodsPairHolder.class),

    TITLE(10, TitleHolder.class),

    GOODS_COMMENT(20, DynamicCommentHolder.class),

    GOODS_BUY(4, GoodsSaleHolder.class),

    GOODS_SALE(5, GoodsSaleHolder.class),

    GOODS_APPOINT(7, GoodsSaleHolder.class),

    GOODS_PUBLISH(6, GoodsSaleHolder.class),

    GOODS_BUY_APPOINT(8, SaleAppointHolder.class),
    GOODS_SALE_APPOINT(9, SaleAppointHolder.class),
    GOODS_PRAISE(11, GoodsPraiseHolder.class),

    NOTICE_COMMENT(15, UserNoticeHolder.class),
    NOTICE_PRAISE(16, UserNoticeHolder.class),
    UNKNOWN(-1, GoodsItemHolder.class);

    /**
     * The indexes are all distinct, so a lookup matches at most one constant.
     */
    private int index;
    private Class<? extends BaseHolder> viewHolder;

    ItemViewType(int index, Class<? extends BaseHolder> viewHolder) {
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
     * Index 10 returns TitleHolder. Index -1 returns UNKNOWN's GoodsItemHolder.
     */
    public static Class<? extends BaseHolder> getViewHolderByIndex(int index) {
        for (ItemViewType type : ItemViewType.values()) {
            if (type.getIndex() == index) {
                return type.getViewHolder();
            }
        }

        // Any unmatched index, such as 12, falls back to TAG's holder, TagsHolder.
        return ItemViewType.TAG.getViewHolder();
    }
}
