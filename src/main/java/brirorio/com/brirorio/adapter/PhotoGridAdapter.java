/*
 * Grid of picked photos in which each ImageItem is shown either as a chosen photo with a delete
 * icon or as an empty add slot. At most ten cells are shown. Taps, long presses and delete taps
 * are forwarded by position to an OnPhotoActionListener, and the adapter itself never changes the
 * list.
 */
package brirorio.com.brirorio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util.view.ImageLoader;
import media.picker.ImageItem;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    protected final LayoutInflater inflater;
    protected List<ImageItem> photos;
    private OnPhotoActionListener listener;

    public PhotoGridAdapter(Context context, List<ImageItem> photos, OnPhotoActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Caps the grid at 10 cells: a 12-item list shows only positions 0 to 9, and a null list
        // shows none.
        return photos == null ? 0 : photos.size() > 10 ? 10 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return position < getCount() && (position >= 0) && (null != photos) ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView convertView lacks the PhotoViewHolder tag, so a new cell is inflated instead
        // of reusing it.
        if((convertView == null) || (convertView instanceof TextView)) {
            convertView = createViewHolder(parent, position);
        }
        bindViewHolder(position, convertView);
        return convertView;
    }

    private void bindViewHolder(final int position, View convertView) {
        final PhotoViewHolder holder = (PhotoViewHolder) convertView.getTag();
        // Indexes the list directly, so it relies on positions staying below the capped count.
        final ImageItem photo = photos.get(position);
        // An unchosen item is drawn as the add slot, hiding the photo, the delete icon and the
        // label.
        if (!photo.isChoose()) {
            holder.photo.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.picLabel.setVisibility(View.GONE);
        } else {
            // A local file path takes priority; the remote URL is used only when the path is null
            // or empty.
            if(TextUtils.isEmpty(photo.getFilePath())) {
                ImageLoader.getInstance().loadPlaceholder(context, photo.getUrl(), holder.photo);
            } else {
                ImageLoader.getInstance().loadPlaceholder(context, photo.getFilePath(), holder.photo);
            }

            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.photo.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
            // Among chosen photos, only the one at index 0 shows the label.
            if (position == 0) {
                holder.picLabel.setVisibility(View.VISIBLE);
            } else {
                holder.picLabel.setVisibility(View.GONE);
            }
        }

        // All three handlers are rebound on each bind so that a recycled cell reports its current
        // position. A null listener ignores the event.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoClick(position);
                }
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(position);
                }
            }
        });

        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onPhotoLongClick(position);
                }
                // Returning true consumes the long press, so no click is also fired when the
                // finger lifts.
                return true;
            }
        });
    }

    private View createViewHolder(ViewGroup parent, int position) {
        PhotoViewHolder holder = new PhotoViewHolder();
        // The view is inflated without being attached; the grid attaches the returned view itself.
        View convertView = inflater.inflate(R.layout.item_photo, parent, false);

        holder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        holder.addIcon = (ImageView) convertView.findViewById(R.id.iv_photo_add);
        holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
        holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
        holder.picLabel = (TextView) convertView.findViewById(R.id.tv_pic);
        holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);

        convertView.setTag(holder);
        return convertView;
    }

    public static class PhotoViewHolder {
        ImageView photo;
        ImageView addIcon;
        RelativeLayout itemLayout;
        LinearLayout addLayout;
        TextView picLabel;
        ImageView deleteIcon;
    }

    /**
     * The positions passed here index the adapter's photos list and never go past the tenth item.
     */
    public interface OnPhotoActionListener {
        void onPhotoClick(int position);
        void onPhotoLongClick(int position);
        void onDeleteClick(int position);
    }
}
