package brirorio.com.brirorio.adapter;

import brirorio.com.brirorio.adapter.holder.BaseHolder;

/**
 * itemType provider
 */
public interface ItemTypeProvider {

    /**
     * supported {@code ItemType} numbers
     */
    int getItemTypeCount();

    /**
     * fetch {@code Class<? extends BaseHolder>} by given position
     *
     * @param position item position
     * @return holder
     */
    Class<? extends BaseHolder> getHolderClass(int position);

    /**
     * if this ItemType is full spanned
     *
     * @param position item position
     * @return true if full spanned
     */
    boolean isFullSpan(int position);
}
