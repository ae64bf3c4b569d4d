/*
 * Runs a one-shot image pick. The caller passes its options as extras through start, and onResume
 * launches either the ImageArguments picker (from = 1) or the system camera (any other value). The
 * result returns to onActivityResult, which routes by request code: 1 for the picker, 2 for the
 * camera and 3 for the stored path. The image's path goes back to the caller in a file_path extra
 * before the activity finishes. The inited flag, kept across recreation by the save and restore
 * callbacks, stops a second launch, and launch failures show a toast and finish.
 */
package brirorio.com.brirorio.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.storage.StorageType;
import brirorio.com.brirorio.util.storage.StorageHelper;
import media.picker.ImageArguments;
import media.picker.ImageItem;

import java.io.File;
import java.util.List;

/**
 * Launches the gallery or the camera to pick a photo and
 * returns the selected photo's path to the caller.
 */
public class PickImageActivity extends BaseActivity {
    /**
     * Set once the picker or camera has been launched; onResume runs again when that activity
     * returns, and this flag keeps a second picker from opening then.
     */
    private boolean inited = false;

    /**
     *
     * @param c
     * @param requestCode  返回码
     * @param from  1 为图库，其它为拍照
     * @param filePath
     * @param mutiSelectMode  多选模式
     * @param mutiSelectSizeLimit  多选大小限制
     * @param supportOriginal  支持原图
     * @param needCrop  图片是否裁剪
     * @param outputX  输出x
     * @param outputY  输出y
     */
    public static void start(Activity c, int requestCode, int from, String filePath,
                             boolean mutiSelectMode, int mutiSelectSizeLimit, boolean supportOriginal,
                             boolean needCrop, int outputX, int outputY) {
        // The options travel as extras that startPicker, buildPickIntent, startCamera and the
        // result handlers read back; the key need-crop uses a hyphen while the other keys use
        // underscores.
        Intent i = new Intent(c, PickImageActivity.class);
        i.putExtra("from", from);
        i.putExtra("file_path", filePath);
        i.putExtra("muti_select_mode", mutiSelectMode);
        i.putExtra("muti_select_size_limit", mutiSelectSizeLimit);
        i.putExtra("support_original", supportOriginal);
        i.putExtra("need-crop", needCrop);
        i.putExtra("outputX", outputX);
        i.putExtra("outputY", outputY);
        // The requestCode belongs to the caller, and the result set by this activity arrives there
        // under it.
        c.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The launch happens in onResume and only while inited is false; when a recreated activity
        // restores inited as true, it waits for the pending result instead.
        if (!inited) {
            startPicker();
            inited = true;
        }
    }

    private void startPicker() {
        // A missing from extra defaults to 1, so the gallery picker is the default.
        int from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            startGalleryPick();
        } else {
            startCamera();
        }
    }

    private void startGalleryPick() {

        // When the storage check fails, the activity finishes without launching anything and
        // without setting a result, so the caller gets RESULT_CANCELED.
        if (!StorageHelper.checkStorageSpace(this, StorageType.TYPE_IMAGE, true)) {
            finish();
            return;
        }
        Intent galleryPickIntent = buildPickIntent();
        if (galleryPickIntent == null) {
            finish();
        } else {
            try {
                // Request code 1 routes the result to handleGalleryResult.
                startActivityForResult(galleryPickIntent, 1);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.showToast(this, R.string.gallery_invalid);
                finish();
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.sdcard_not_enough_head_error);
                finish();
            }
        }
    }

    private Intent buildPickIntent() {
        Intent intent = getIntent();
        boolean selectMode = intent.getBooleanExtra("muti_select_mode", false);
        // Defaults when extras are absent: single selection, a limit of 9 images for multi-select,
        // and no original-image support.
        int sizeLimit = intent.getIntExtra("muti_select_size_limit", 9);
        boolean supportOriginal = intent.getBooleanExtra("support_original", false);
        Intent pickIntent = ImageArguments.makeIntent(this, selectMode, sizeLimit, supportOriginal);
        // need_preview is true only when neither need-crop nor need_scale is set. start() never
        // sets need_scale.
        boolean noCrop = !getIntent().getBooleanExtra("need-crop", false);
        boolean noScale = !getIntent().getBooleanExtra("need_scale", false);
        pickIntent.putExtra("need_preview", noScale && noCrop);// 裁剪时不需要预览
        return pickIntent;
    }

    private void startCamera() {
        try {
            // Camera capture needs a target file from the caller; without one there is nowhere for
            // EXTRA_OUTPUT to point.
            String filePath = getIntent().getStringExtra("file_path");

            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showToast(this, R.string.sdcard_not_enough_error);
                finish();
            } else {
                File tmpFile = new File(filePath);
                Intent camPickerIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the image to this file, and request code 2 sends the result to
                // handleCameraResult, which falls back to this same path.
                camPickerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpFile));
                startActivityForResult(camPickerIntent, 2);
            }

        } catch (ActivityNotFoundException ex) {
            ToastUtil.showToast(this, R.string.camera_invalid);
            finish();
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.sdcard_not_enough_head_error);
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user cancelling, is passed on with its result code but no
        // data, and the activity closes.
        if (resultCode != RESULT_OK) {
            setResult(resultCode);
            finish();
            return;
        }
        switch (requestCode) {
            case 1: {
                handleGalleryResult(data, requestCode);
                break;
            }
            case 2: {
                handleCameraResult(data, requestCode);
                break;
            }
            case 3: {
                // Request code 3 returns the file_path extra as given at launch and does not look
                // at the returned data.
                returnCapturedFile();
                break;
            }
        }
    }

    private void handleGalleryResult(Intent data, int requestCode) {
        try {
            // Multi-select results are handed back whole: a copy of the picker's intent plus
            // from_local true, so the caller reads the image list itself.
            final boolean multiSelectMode = getIntent().getBooleanExtra("muti_select_mode", false);
            if (data != null) {
                if (multiSelectMode) {
                    Intent multiIntent = new Intent(data);
                    multiIntent.putExtra("from_local", true);
                    setResult(RESULT_OK, multiIntent);
                    finish();
                } else {
                    List<ImageItem> imageList = ImageArguments.getImageItems(data);
                    // In single-select mode only the first item is used.
                    if (imageList != null && imageList.size() >= 1) {
                        ImageItem imageItem = imageList.get(0);
                        String filePath = imageItem.getAbsolutePath();
                        if (getIntent().getBooleanExtra("need-crop", false)) {
                            cropImage(filePath);
                        } else {
                            // An empty path finishes without setResult, so the caller receives
                            // RESULT_CANCELED.
                            if (!TextUtils.isEmpty(filePath)) {
                                Intent resultIntent = new Intent();
                                // handleGalleryResult is only called with request code 1, so
                                // from_local is always true here.
                                resultIntent.putExtra("from_local", requestCode == 1);
                                resultIntent.putExtra("file_path", filePath);
                                setResult(RESULT_OK, resultIntent);
                            }
                            finish();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ToastUtil.showToastText(this, "获取图片信息失败。");
            finish();
        }
    }

    private void handleCameraResult(Intent data, int requestCode) {
        try {
            // Taken from the returned Uri when there is one; otherwise it is the launch file_path
            // that the camera wrote to.
            String filePath = resolveImagePath(data);
            if (getIntent().getBooleanExtra("need-crop", false)) {
                cropImage(filePath);
            } else {
                if (!TextUtils.isEmpty(filePath)) {
                    Intent resultIntent = new Intent();
                    // requestCode is 2 on this path, so from_local is false.
                    resultIntent.putExtra("from_local", requestCode == 1);
                    resultIntent.putExtra("file_path", filePath);
                    setResult(Activity.RESULT_OK, resultIntent);
                }
                finish();
            }
        } catch (Exception ex) {
            ToastUtil.showToastText(this, "获取图片信息失败。");
            finish();
        }
    }

    private void returnCapturedFile() {

        String filePath = getIntent().getStringExtra("file_path");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("file_path", filePath);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private String resolveImagePath(Intent data) {
        // Fallback result: the path supplied by the caller is returned when data or its Uri is
        // null.
        String filePath = getIntent().getStringExtra("file_path");

        if (data != null && data.getData() != null) {
            String docImgWord = "content://com.android.providers.media.documents/document/image";
            Uri fileUri = data.getData();
            // Queries the DATA column of the returned Uri; a null cursor means the resolver could
            // not answer, and the Uri's own path is used instead.
            Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                filePath = fileUri.getPath();
            } else {
                // Example: a document Uri whose decoded text ends in image:42 gives the id 42,
                // which is then looked up by _id in the external images table.
                if (fileUri.toString().contains(docImgWord)) {
                    // 文档提供者的图片uri需要按id到媒体库查询
                    String decodeImgUri = Uri.decode(fileUri.toString());
                    String id = decodeImgUri.substring(decodeImgUri.lastIndexOf(":") + 1);
                    Cursor imgCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, " _id = ?", new String[]{id}, null);
                    imgCursor.moveToFirst();
                    filePath = imgCursor.getString(imgCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (!imgCursor.isClosed()) imgCursor.close();
                } else {
                    cursor.moveToFirst();
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                // The first cursor is closed on both branches, and the document branch closes its
                // second cursor itself.
                if (!cursor.isClosed()) cursor.close();
            }
        }
        return filePath;
    }

    // Cropping is not implemented; does nothing.
    private void cropImage(String path) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key_inited", inited);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            inited = savedInstanceState.getBoolean("key_inited");
        }
    }
}
