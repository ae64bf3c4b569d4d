/*
 * Binds each AlbumItem to a recycled row, keeping the row's views in a holder, and loads the cover
 * through ImageLoader.
 */
package media.picker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.AbstractListAdapter;
import brirorio.com.brirorio.util.view.ImageLoader;

import java.util.List;

import media.picker.AlbumItem;
import media.picker.cache.PathCache;

/**
 * @类名称 : AlbumAdapter
 * @功能描述 : 相册列表：每行显示相册的封面、名称和图片数。
 */
public class AlbumAdapter extends AbstractListAdapter {

    public AlbumAdapter(Context context, List<AlbumItem> albums) {
        super(context, albums);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and stores its views in the tag. Recycled rows reuse
        // them, so every field is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.picker_album_item, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.picker_album_cover);
            holder.name = (TextView) convertView.findViewById(R.id.picker_album_name);
            holder.count = (TextView) convertView.findViewById(R.id.picker_album_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumItem album = (AlbumItem) getItem(position);
        holder.name.setText(album.getAlbumName());
        // The count is the size of the album's list with the 张 suffix, for example 12张.
        holder.count.setText(album.getList().size() + "张");
        // the thumbnail when MediaStore has one, else the image itself
        ImageLoader.getInstance().loadPlaceholder(context,
                PathCache.getCachedPath(album.getImageId(), album.getFilePath()), holder.cover);
        return convertView;
    }

    /**
     * A row's looked-up views, kept in the row's tag.
     */
    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView count;
    }
}
