/*
 * Shows one of two containers at a time through showImages: the album list first, then a single
 * PickerImageFragment whose images are swapped as albums are picked. Ticks reported through
 * onImageSelected are gathered across albums in selected. finishWithImages returns either that
 * list or the single clicked image as the result.
 */
package media.picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

import media.picker.fragment.PickerAlbumFragment;
import media.picker.fragment.PickerImageFragment;

/**
 * @类名称 : PickerActivity
 * @功能描述 : 图片选择器，由ImageArguments.makeIntent启动：先列出设备上的相册（PickerAlbumFragment），
 * 再列出所点相册的图片（PickerImageFragment）。多选时勾选图片，不超过数量上限，点"完成"交回；
 * 否则点一张图片即交回。结果中的图片在ImageArguments.EXTRA_IMAGES下。
 */
public class PickerActivity extends BaseActivity implements PickerAlbumFragment.AlbumSelectListener,
        PickerImageFragment.ImageSelectListener {

    private boolean multiSelect;
    private int sizeLimit;
    /**
     * Created on the first album pick and reused for every later one.
     */
    private PickerImageFragment imageFragment;
    private View albumContainer;
    private View imageContainer;
    /** the ticked images, in the order they were ticked */
    private final ArrayList<ImageItem> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        multiSelect = getIntent().getBooleanExtra(ImageArguments.EXTRA_MULTI_SELECT, false);
        // The limit is 9 when the caller set none.
        sizeLimit = getIntent().getIntExtra(ImageArguments.EXTRA_SIZE_LIMIT, 9);
        albumContainer = findViewById(R.id.picker_album_fragment);
        imageContainer = findViewById(R.id.picker_photos_fragment);
        initHeader();
        setTitleText("相册");
        // Only in multi-select mode does the right header text show the count and limit and act as
        // the finish button.
        if (multiSelect) {
            showSelectedCount();
            setRightTextListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithImages(selected);
                }
            });
        }

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the FragmentManager restores the fragments itself, so only the image
        // fragment reference needs looking up.
        if (savedInstanceState == null) {
            PickerAlbumFragment albumFragment = new PickerAlbumFragment();
            fm.beginTransaction().add(albumFragment.getContainerId(), albumFragment).commit();
        } else {
            imageFragment = (PickerImageFragment) fm.findFragmentById(R.id.picker_photos_fragment);
        }
        // Always starts on the album list, even after recreation.
        showImages(false);
    }

    @Override
    public void onAlbumSelected(AlbumItem item) {
        setTitleText(item.getAlbumName());
        if (imageFragment == null) {
            imageFragment = new PickerImageFragment();
            Bundle arguments = new Bundle();
            // Copied into a new ArrayList because the Bundle needs a Serializable list; the items
            // themselves are shared, so ticks are written into them.
            arguments.putSerializable(ImageArguments.EXTRA_IMAGES, new ArrayList<>(item.getList()));
            arguments.putBoolean(ImageArguments.EXTRA_MULTI_SELECT, multiSelect);
            arguments.putInt(ImageArguments.EXTRA_SIZE_LIMIT, sizeLimit);
            imageFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(imageFragment.getContainerId(), imageFragment).commit();
        } else {
            // Passes how many images are ticked so far, so the limit counts picks from every
            // album.
            imageFragment.updateImages(item.getList(), selected.size());
        }
        showImages(true);
    }

    @Override
    public void onImageClick(List<ImageItem> imageList, int position) {
        // In single mode, the clicked image is marked chosen and returned alone. In multi mode, a
        // click opens a preview of this album starting at the clicked position, unless the caller
        // set need_preview to false.
        if (!multiSelect) {
            ImageItem item = imageList.get(position);
            item.setChoose(true);
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            finishWithImages(one);
        } else if (getIntent().getBooleanExtra("need_preview", true)) {
            // 预览：该相册的图片，从所点的一张开始
            ArrayList<String> paths = new ArrayList<>();
            for (ImageItem image : imageList) {
                paths.add(image.getFilePath());
            }
            PhotoViewActivity.start(this, position, paths);
        }
    }

    @Override
    public void onImageSelected(ImageItem imageItem) {
        // remove drops this very object by identity; re-ticking an image appends it at the end.
        if (imageItem.isChoose()) {
            selected.add(imageItem);
        } else {
            selected.remove(imageItem);
        }
        showSelectedCount();
    }

    @Override
    public void onBackPressed() {
        // from an album's images back to the albums; from the albums out of the picker
        if (imageContainer.getVisibility() == View.VISIBLE) {
            showImages(false);
            setTitleText("相册");
        } else {
            super.onBackPressed();
        }
    }

    private void showImages(boolean show) {
        imageContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        albumContainer.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void showSelectedCount() {
        setRightText("完成(" + selected.size() + "/" + sizeLimit + ")");
    }

    private void finishWithImages(ArrayList<ImageItem> images) {
        Intent data = new Intent();
        // A copy, so the result list and selected are separate lists.
        data.putExtra(ImageArguments.EXTRA_IMAGES, new ArrayList<>(images));
        setResult(RESULT_OK, data);
        finish();
    }
}
