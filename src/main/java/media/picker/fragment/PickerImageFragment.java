/*
 * Shows a grid of ImageItems handed in through the fragment arguments, together with a
 * multi-select flag and a selection limit, and reports taps to the host activity, which must
 * implement ImageSelectListener. The host then drives it: updateImages swaps the whole list and
 * rebuilds the adapter with a chosen count, syncChoices copies choose flags across by image id,
 * and refreshItem redraws one cell.
 */
package media.picker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import media.picker.ImageArguments;
import media.picker.ImageItem;
import media.picker.adapter.ImageAdapter;

/**
 * @类名称 : PickerImageFragment
 * @功能描述 : 显示所有的List
 */
public class PickerImageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private List<ImageItem> images;
    private ImageAdapter adapter;
    private boolean multiSelect;
    private int sizeLimit;

    private ImageSelectListener listener;

    public interface ImageSelectListener {
        /**
         * 图片点击时触发
         */
        void onImageClick(List<ImageItem> imageList, int position);

        /**
         * 图片选择时触发
         */
        void onImageSelected(ImageItem imageItem);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (listener == null) {
            listener = (ImageSelectListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.picker_images_fragment, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从参数中读取图片和选择配置
        readArguments();
        // 初始化视图
        initGrid();
    }

    @Override
    protected void loadData() {

    }

    private void readArguments() {
        Bundle arguments = getArguments();
        images = new ArrayList<>();
        // Arguments must have been set, since getArguments is used without a null check; the items
        // are copied into a fresh list owned by this fragment.
        images.addAll(ImageArguments.getImageItems(arguments));
        multiSelect = arguments.getBoolean(ImageArguments.EXTRA_MULTI_SELECT);
        // Without the key the limit is 9, and a missing multi-select flag reads as false.
        sizeLimit = arguments.getInt(ImageArguments.EXTRA_SIZE_LIMIT, 9);
    }

    private void initGrid() {
        gridView = (GridView) getView().findViewById(R.id.picker_images_gridview);
        adapter = new ImageAdapter(getActivity(), images, gridView, multiSelect, 0, sizeLimit);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 更新图片列表并重建适配器
     *
     * @param images 图片集
     */
    public void updateImages(List<ImageItem> images, int chosenCount) {
        // gridView exists only after onActivityCreated, so this must not be called earlier; the
        // old adapter is detached first because the list it shows is cleared and refilled in
        // place.
        gridView.setAdapter(null);
        if (this.images == null) {
            this.images = new ArrayList<>();
        } else {
            this.images.clear();
        }
        // A null list leaves the grid empty instead of failing.
        if (images != null) {
            this.images.addAll(images);
        }
        // chosenCount goes into the argument that initGrid passes as 0.
        adapter = new ImageAdapter(getActivity(), this.images, gridView, multiSelect, chosenCount, sizeLimit);
        gridView.setAdapter(adapter);
    }

    /**
     * 选择的图片标记勾改变,同步
     * 必须按照ID,来更新
     */
    public void syncChoices(List<ImageItem> items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ImageItem entityRef = items.get(i);
            int imageId = entityRef.getImageId();
            boolean isChoose = entityRef.isChoose();

            // Matching is by image id, not position; only the first grid image with that id is
            // updated, and ids not in the grid are ignored. E.g. an item with id 42 and choose
            // true marks grid image 42 chosen.
            for (int j = 0; j < images.size(); j++) {
                ImageItem imageItem = images.get(j);
                if (imageItem.getImageId() == imageId) {
                    imageItem.setChoose(isChoose);
                    break;
                }
            }
        }
        // adapter is null until initGrid runs; the flags are still stored then, but nothing is
        // redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新对应图片的位置-ImageItem
     */
    public void refreshItem(int position) {
        if (adapter != null) {
            adapter.refresh(position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole list with the tapped index, not just the tapped item.
        listener.onImageClick(images, position);
    }

    public PickerImageFragment() {
        setContainerId(R.id.picker_photos_fragment);
    }
}
