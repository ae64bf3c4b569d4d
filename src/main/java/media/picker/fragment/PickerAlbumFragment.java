/*
 * Lists the device's image albums. A background task first refills PathCache with every thumbnail
 * path from MediaStore, then reads all images, drops those whose file is missing and groups the
 * rest by bucket name into AlbumItems in albumList. Back on the main thread the list is bound to
 * an AlbumAdapter, or the empty tip is shown when no album was found. A tap on a row hands that
 * AlbumItem to the host activity, which must implement AlbumSelectListener.
 */
package media.picker.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.fragment.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import media.picker.AlbumItem;
import media.picker.ImageItem;
import media.picker.adapter.AlbumAdapter;
import media.picker.cache.PathCache;
import media.picker.query.MediaStoreQuery;

/**
 * @类名称 : PickerAlbumFragment
 * @功能描述 : 相册选择器
 */
public class PickerAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private AlbumAdapter adapter;
    private List<AlbumItem> albumList = new ArrayList<>();
    private LinearLayout loadingLayout;
    private TextView loadingTips;
    private TextView emptyTips;
    private ListView listView;

    private AlbumSelectListener listener;

    public interface AlbumSelectListener {
        void onAlbumSelected(AlbumItem item);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            // The host activity is cast without a check, so attaching to an activity that does not
            // implement AlbumSelectListener throws ClassCastException.
            listener = (AlbumSelectListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_picker_image_folder,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be looked up before the load starts, since onPostExecute writes to listView
        // and the loading views.
        initViews();
        loadAlbums();
    }

    private void initViews() {
        loadingLayout = (LinearLayout) getView().findViewById(R.id.picker_image_folder_loading);
        loadingTips = (TextView) getView().findViewById(R.id.picker_image_folder_loading_tips);
        emptyTips = (TextView) getView().findViewById(R.id.picker_image_folder_loading_empty);
        listView = (ListView) getView().findViewById(R.id.picker_image_folder_listView);
        listView.setOnItemClickListener(this);
    }

    private void loadAlbums() {
        new AlbumLoadTask().execute();
    }

    private class AlbumLoadTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected Object doInBackground(Void... params) {
            return loadInBackground(params);
        }

        /**
         * Thumbnails are cached before albums are built; both steps run off the main thread and
         * fill albumList, which onPostExecute then reads.
         */
        protected Object loadInBackground(Void... params) {
            cacheImagePaths();
            buildAlbums();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // A null activity means the fragment was detached while loading, so nothing is bound.
            if (getActivity() == null || albumList == null) return;
            adapter = new AlbumAdapter(getActivity(), albumList);
            listView.setAdapter(adapter);
            if (albumList.size() > 0) {
                loadingLayout.setVisibility(View.GONE);
            } else {
                // With no album the loading area stays visible, but its progress tip is swapped
                // for the empty tip.
                loadingLayout.setVisibility(View.VISIBLE);
                loadingTips.setVisibility(View.GONE);
                emptyTips.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 缓存图片路径
     */
    private void cacheImagePaths() {
        // Clearing first keeps thumbnail paths from an earlier load from surviving into this one.
        PathCache.clear();
        Cursor cursorThumbnails = null;
        try {
            cursorThumbnails = MediaStoreQuery.queryThumbnails(getActivity());
            if (cursorThumbnails == null || !cursorThumbnails.moveToFirst()) {
                return;
            }
            do {
                int imageId = cursorThumbnails.getInt(cursorThumbnails.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                String data = cursorThumbnails.getString(cursorThumbnails.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                // Rows arrive in descending thumbnail _ID, so when two thumbnails share an
                // IMAGE_ID the later put wins and the one with the lowest _ID is kept.
                PathCache.putPath(imageId, "file://" + data);
            } while (cursorThumbnails.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorThumbnails != null) {
                try {
                    cursorThumbnails.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 查询原图并按相册分组
     */
    private void buildAlbums() {
        // 查询原图的数据信息
        if (albumList == null) {
            albumList = new ArrayList<>();
        } else {
            albumList.clear();
        }
        Cursor cursorImages = null;
        try {
            cursorImages = MediaStoreQuery.queryImages(getActivity());
            // albumMap indexes albums by bucket name; a null bucket name is a valid HashMap key,
            // so all such images land in one album.
            HashMap<String, AlbumItem> albumMap = new HashMap<>();
            if (cursorImages == null || !cursorImages.moveToFirst()) {
                return;
            }
            do {
                int albumIndex;
                int imageId = cursorImages.getInt(cursorImages.getColumnIndex(MediaStore.Images.Media._ID));
                String data = cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.DATA));
                String folder = cursorImages.getString(cursorImages.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                long size = cursorImages.getLong(cursorImages.getColumnIndex(MediaStore.Images.Media.SIZE));
                boolean isValidFile = isValidFile(data);
                // 图片不存在
                if (!isValidFile) {
                    // In a do-while, continue jumps to the moveToNext condition, so a missing file
                    // just skips that row.
                    continue;
                }
                List<ImageItem> entityList = new ArrayList<>();
                AlbumItem folderEntity = null;
                ImageItem imageItem = new ImageItem();

                // Images come most recently modified first, so the first image seen in a bucket
                // becomes that album's cover id and path, and albums keep the order of their first
                // image. E.g. rows Camera/a, Shots/b, Camera/c give [Camera{a, c}, Shots{b}] with
                // cover a.
                if (albumMap.containsKey(folder)) {
                    folderEntity = albumMap.remove(folder);
                    albumIndex = 0;
                    // 先在列表中找到相册的位置,再按位置替换
                    if (albumList.contains(folderEntity)) {
                        // Finds the album's current position so the set below writes it back at
                        // the same index.
                        albumIndex = albumList.indexOf(folderEntity);
                    }
                    imageItem.setImageId(imageId);
                    imageItem.setFilePath("file://" + data);
                    imageItem.setAbsolutePath(data);
                    imageItem.setSize(size);

                    folderEntity.getList().add(imageItem);
                    albumList.set(albumIndex, folderEntity);
                    albumMap.put(folder, folderEntity);
                } else {
                    folderEntity = new AlbumItem();
                    entityList.clear();
                    imageItem.setImageId(imageId);
                    imageItem.setFilePath("file://" + data);
                    imageItem.setAbsolutePath(data);
                    imageItem.setSize(size);
                    entityList.add(imageItem);

                    folderEntity.setImageId(imageId);
                    folderEntity.setFilePath("file://" + data);
                    folderEntity.setAbsolutePath(data);
                    folderEntity.setAlbumName(folder);
                    folderEntity.setList(entityList);
                    albumList.add(folderEntity);
                    albumMap.put(folder, folderEntity);
                }
            } while (cursorImages.moveToNext());
        } catch (Exception e) {
            // On failure the albums built so far stay in albumList and are still shown.
            e.printStackTrace();
        } finally {
            if (cursorImages != null) {
                try {
                    // Closing is attempted whenever a cursor was obtained, also after the early
                    // return or an exception; close errors are ignored.
                    cursorImages.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private boolean isValidFile(String path) {
        // True only for a non-empty path whose file exists at this moment.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes albumList directly, the same list the adapter was built from.
        listener.onAlbumSelected(albumList.get(position));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public PickerAlbumFragment() {
        setContainerId(R.id.picker_album_fragment);
    }

    @Override
    protected void loadData() {

    }
}
