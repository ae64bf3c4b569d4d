/*
 * getView inflates or reuses a cell, and bindView fills it with the thumbnail, the tick icon and a
 * fresh click listener for that position. A tick click updates the item, the running count and the
 * cell through refresh, then tells the context if it is an ImageSelectListener. refresh rebinds
 * only the on-screen cell and does not notify the whole adapter.
 */
package media.picker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.util.view.ImageLoader;
import brirorio.com.brirorio.util2.ToastUtil;

import java.util.List;

import media.picker.ImageItem;
import media.picker.cache.PathCache;
import media.picker.fragment.PickerImageFragment;

/**
 * @类名称 : ImageAdapter
 * @功能描述 : 相册图片网格。多选时每格有一个勾：点击勾选或取消该图片，最多sizeLimit张，
 * 并通过onImageSelected告知宿主（PickerImageFragment.ImageSelectListener）。
 */
public class ImageAdapter extends AbstractListAdapter {

    private final GridView gridView;
    private final boolean multiSelect;
    /** how many images are ticked, in this album and the ones seen before */
    private int chosenCount;
    private final int sizeLimit;

    public ImageAdapter(Context context, List<ImageItem> images, GridView gridView, boolean multiSelect,
                        int chosenCount, int sizeLimit) {
        super(context, images);
        this.gridView = gridView;
        this.multiSelect = multiSelect;
        // The starting count comes from PickerActivity and covers images ticked before this
        // adapter existed.
        this.chosenCount = chosenCount;
        this.sizeLimit = sizeLimit;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picker_image_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.picker_image_thumb);
            holder.tick = (ImageView) convertView.findViewById(R.id.picker_image_tick);
            convertView.setTag(holder);
        }
        // Rebound on every call because recycled cells still carry another position's data and
        // listener.
        bindView(position, convertView);
        return convertView;
    }

    private void bindView(final int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final ImageItem item = (ImageItem) getItem(position);
        ImageLoader.getInstance().loadPlaceholder(context,
                PathCache.getCachedPath(item.getImageId(), item.getFilePath()), holder.image);
        if (!multiSelect) {
            holder.tick.setVisibility(View.GONE);
            return;
        }
        holder.tick.setVisibility(View.VISIBLE);
        holder.tick.setImageResource(item.isChoose() ? R.drawable.czj_category_selected : R.drawable.czj_category_choose);
        holder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit only blocks new ticks; unticking always works. Example: with a limit
                // of 9 and 9 ticked, a tenth tick shows a toast, and an untick brings the count to
                // 8.
                if (!item.isChoose() && chosenCount >= sizeLimit) {
                    ToastUtil.showToastText(context, "最多只能选择" + sizeLimit + "张图片");
                    return;
                }
                item.setChoose(!item.isChoose());
                chosenCount += item.isChoose() ? 1 : -1;
                refresh(position);
                // Only a context implementing the listener hears of the change; the count here
                // moves either way.
                if (context instanceof PickerImageFragment.ImageSelectListener) {
                    ((PickerImageFragment.ImageSelectListener) context).onImageSelected(item);
                }
            }
        });
    }

    /**
     * Redraws the cell at position, if it is on screen.
     */
    public void refresh(int position) {
        // Grid children are only the visible cells: position 25 with first visible 20 is child 5.
        // An off-screen position gives null and is skipped.
        View cell = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
        if (cell != null && position < getCount()) {
            bindView(position, cell);
        }
    }

    private static class ViewHolder {
        ImageView image;
        ImageView tick;
    }
}
