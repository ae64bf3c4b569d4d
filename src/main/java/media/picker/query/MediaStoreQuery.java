/*
 * Wraps two ContentResolver queries on external-storage images. Each returns null if the query
 * throws, and the caller owns and must close any cursor returned.
 */
package media.picker.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * @类名称 : MediaStoreQuery
 * @功能描述 : 操作 MediaStore的查询代码
 */
public class MediaStoreQuery {

    public static Cursor queryImages(Context context) {
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cursorImages = null;
        try {
            // A null projection returns every column; rows come most recently modified first.
            cursorImages = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursorImages;
    }

    /**
     * 按照缩略图ID倒序查询缩略图
     *
     * @param context
     * @return {@link Cursor}
     */
    public static Cursor queryThumbnails(Context context) {
        Cursor cursorThumbnails = null;
        // 准备查询字段
        String[] projectionThumbnails = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        String sortThumbnails = MediaStore.Images.Thumbnails._ID + " DESC";
        try {
            // Only _ID, IMAGE_ID and DATA can be read from this cursor, ordered by thumbnail _ID,
            // highest first.
            cursorThumbnails = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projectionThumbnails, null, null, sortThumbnails);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursorThumbnails;
    }
}
