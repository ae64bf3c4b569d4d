/*
 * Publishes a new goods listing or edits an existing one. It collects title, description, price,
 * category, sub-category and up to ten images, uploads each image through
 * AlibabaHelper.mediaService, and sends the comma-joined image URLs, Base64-encoded, with the form
 * through UserDataManager. Edit mode comes from startEdit's extras; the form is then filled from
 * the passed GroupActivity and from a detail request. imageList is shared by the grid adapter, the
 * upload callbacks and both submit paths, and it keeps an unchosen placeholder item last as the
 * add cell. Submit either sends at once when every chosen image has a URL, or starts the uploads
 * and lets the last UploadCallback to complete send; publishing and requesting stop repeat
 * requests.
 */
package brirorio.com.brirorio.activity.good;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;
import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.StringUtils;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.adapter.PhotoGridAdapter;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.activity.PickImageActivity;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.goods.GoodsCategory;
import brirorio.com.brirorio.goods.GoodsSubCategory;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.goods.GoodsImage;
import brirorio.com.brirorio.model.response.BaseResponse;
import brirorio.com.brirorio.model.response.GoodsResponse;
import brirorio.com.brirorio.ui.view.AutoExchangeGridView;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util2.ClickThrottle;
import brirorio.com.brirorio.util2.ErrorHandler;
import brirorio.com.brirorio.util2.EmojiChecker;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.view.ImageCaptureUtil;
import brirorio.com.brirorio.util.image.ImageSaver;
import brirorio.com.brirorio.util.storage.StorageHelper;
import brirorio.com.brirorio.ui.dialog.ListDialog;
import brirorio.com.brirorio.ui.dialog.DialogManager;
import brirorio.com.brirorio.util.Logger;
import brirorio.com.brirorio.sdk.AlibabaHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import media.picker.ImageArguments;
import media.picker.ImageItem;

/**
 * The grid's taps, long taps and delete clicks come back through the OnPhotoActionListener methods
 * onPhotoClick, onPhotoLongClick and onDeleteClick.
 */
public class GoodsPublishActivity extends BaseActivity implements PhotoGridAdapter.OnPhotoActionListener {

    /**
     * Output Uri returned by ImageCaptureUtil when the camera option is picked. The
     * request-code-1000 result reads and clears it when the result intent carries neither a Uri
     * nor a bitmap.
     */
    protected Uri cameraUri;
    /**
     * Last local image path resolved by handleImageResult, which is the only method that writes
     * it.
     */
    protected String imgNowPath;

    private AutoExchangeGridView gridView;

    private EditText titleEdit;
    private EditText descEdit;

    private TextView provinceView;
    private TextView cityView;
    private TextView areaView;

    private Button releaseButton;

    private RelativeLayout priceLayout;
    private TextView priceView;

    private RelativeLayout catLayout;
    private TextView catView;

    private RelativeLayout necklaceLayout;
    private TextView necklaceView;

    private GoodsCategory selectedCat;
    private GoodsSubCategory selectedNecklace;

    private PhotoGridAdapter imageAdapter;
    /**
     * The synchronized wrapper makes single calls atomic, and allImagesUploaded locks it while
     * iterating. Every path that adds items removes the placeholder and adds it again, so the
     * placeholder ends up last.
     */
    private List<ImageItem> imageList = Collections.synchronizedList(new ArrayList<ImageItem>());
    /**
     * Has isChoose false, which makes handlePhotoClick open the camera/gallery dialog for it.
     * Submit counts it, so a size of 1 means no real image.
     */
    private ImageItem placeholderItem;


    /**
     * Set when submit starts a publish. It blocks further publish starts and is what
     * onUploadComplete checks before sending. It is cleared on upload failure, on request failure
     * and on a response code other than 1.
     */
    private final AtomicBoolean publishing = new AtomicBoolean(false);
    /**
     * Several uploads can complete one after another and each may call a submit method; this flag
     * keeps that to one request until a failure clears it.
     */
    private final AtomicBoolean requesting = new AtomicBoolean(false);


    private GroupActivity goodsInfo;

    public static String TAG = "GoodsPublishActivity";


    /**
     * True only when started through startEdit. It picks submitEdit over submitNew and turns on
     * the detail request.
     */
    private boolean isEdit = false;

    /**
     * Filled from the detail response. It stays empty in new mode, because loadGoodsDetail only
     * runs in edit mode.
     */
    private String goodsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_publish);
        // Without an intent there are no extras to read, so the screen closes before any view is
        // set up.
        if (getIntent() == null) {
            finish();
            return;
        }

        // readIntent must run first because setupViews and updateLocation read isEdit and
        // goodsInfo. bindViews must run before both because they write into the bound views.
        readIntent();
        bindViews();
        setupViews();
        updateLocation();
    }

    protected void readIntent() {
        try {
            // With start there is no such extra. Unboxing the null then throws, the catch swallows
            // it, and isEdit stays false.
            isEdit = (Boolean) getIntent().getSerializableExtra("extra_mod");
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (isEdit) {
            // goodsInfo is only read in edit mode; the edit paths take goods_id, city_id, gc_id
            // and location from it.
            goodsInfo = (GroupActivity) getIntent().getSerializableExtra("goods");
        }

    }

    protected void setupViews() {
        initHeader();
        setTitleText("发布");
        // initAdapter must come before loadGoodsDetail, because the detail response appends to
        // imageList and notifies imageAdapter.
        initAdapter();

        // Text fields come from the passed GroupActivity. Category, sub-category and images come from
        // the detail request.
        if (isEdit) {
            titleEdit.setText(goodsInfo.goods_name);
            descEdit.setText(goodsInfo.goods_desc);

            // Price is copied as text; category, sub-category and images wait for the detail
            // response.
            priceView.setText(goodsInfo.goods_price);

            loadGoodsDetail();
        }
    }


    /**
     * Edit mode shows the listing's stored province and city. New mode shows the cached city, and
     * shows the province only when the cache has one.
     */
    protected void updateLocation() {
        if (isEdit) {
            if (goodsInfo != null) {
                cityView.setText(goodsInfo.city);
                provinceView.setText(goodsInfo.province);
                provinceView.setVisibility(View.VISIBLE);
            }
        } else {
            cityView.setText(CacheSettings.getInstance(this).getCity());
            if (CacheSettings.getInstance(this).getProvince() != null) {
                provinceView.setText(CacheSettings.getInstance(this).getProvince());
                provinceView.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * No extras are added, so readIntent leaves isEdit false and the screen publishes a new
     * listing.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsPublishActivity.class);

        context.startActivity(intent);
    }


    /**
     * readIntent reads both extras: "extra_mod" turns on edit mode and "goods" becomes goodsInfo.
     */
    public static void startEdit(Context context, GroupActivity goods) {
        Intent intent = new Intent(context, GoodsPublishActivity.class);
        intent.putExtra("goods", goods);
        intent.putExtra("extra_mod", true);
        context.startActivity(intent);
    }

    private void bindViews() {

        gridView = (AutoExchangeGridView) findViewById(R.id.gridview);

        titleEdit = (EditText) findViewById(R.id.et1);
        descEdit = (EditText) findViewById(R.id.et2);

        provinceView = (TextView) findViewById(R.id.tv1);
        cityView = (TextView) findViewById(R.id.tv2);
        areaView = (TextView) findViewById(R.id.tv3);

        releaseButton = (Button) findViewById(R.id.btn_release);

        priceLayout = (RelativeLayout) findViewById(R.id.rl_price);
        priceView = (TextView) findViewById(R.id.et_price);

        catLayout = (RelativeLayout) findViewById(R.id.rl_cat);
        catView = (TextView) findViewById(R.id.tv_cat);

        necklaceLayout = (RelativeLayout) findViewById(R.id.rl_necklace);
        necklaceView = (TextView)findViewById(R.id.tv_necklace);

        catLayout.setOnClickListener(clickListener);
        necklaceLayout.setOnClickListener(clickListener);
        releaseButton.setOnClickListener(clickListener);
        priceLayout.setOnClickListener(clickListener);
    }

    /**
     * Request codes 11, 20 and 10 come back in onActivityResult as the sub-category, the price and
     * the category. The two choosers are passed the current selection.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_necklace:
                    // In edit mode selectedNecklace may be the object rebuilt by loadGoodsDetail
                    // rather than one the user picked.
                    GoodChooseNecklaceActivity.start(GoodsPublishActivity.this, selectedNecklace, 11);
                    break;
                case R.id.rl_price:
                    GoodPriceActivity.start(GoodsPublishActivity.this, 20);
                    break;
                case R.id.rl_cat:
                    GoodChooseCatActivity.start(GoodsPublishActivity.this, selectedCat, 10);
                    break;
                case R.id.btn_release:
                    submit();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * True shows DialogManager's dialog, cancelable or not as asked; false dismisses it.
     */
    public void showProgress(boolean realShow, boolean cancleable) {
        if (realShow) {
            DialogManager.showDialog(this, null, cancleable);
        } else {
            DialogManager.dismissDialog();
        }
    }

    /**
     * Sends an add request. submit calls it when every image already has a URL, and
     * onUploadComplete calls it after the last upload.
     */
    private void submitNew() {
        String price = priceView.getText().toString();
        String gc_id = "";
        String gc_parent_id  = "";
        // With no category picked, both ids go out empty.
        if (selectedCat != null) {
            gc_parent_id = selectedCat.gc_parent_id;
            gc_id = selectedCat.gc_id;
        }

        String gn_id = "";
        if (selectedNecklace != null) {
            gn_id = selectedNecklace.gn_id;
        }

        // Only the first caller while requesting is clear gets to send; later callers return
        // without doing anything.
        if (!requesting.get()) {
            requesting.set(true);
            // The placeholder is taken out so the join covers only real images, then added back so
            // the grid keeps its add cell.
            imageList.remove(placeholderItem);

            // For example, 12 images give maxCount 10, so only the first ten are joined; three
            // images with URLs a, b and c give "a,b,c". The first URL is always taken, and later
            // empty URLs are skipped.
            int maxCount = imageList.size() > 10 ? 10 : imageList.size();

            String images = imageList.size() > 0 ? imageList.get(0).getUrl() : "";
            for (int i = 1; i < maxCount; i++) {
                ImageItem item = imageList.get(i);
                if (!TextUtils.isEmpty(item.getUrl())) {
                    images = images + "," + item.getUrl();
                }
            }
            imageList.add(placeholderItem);

            // The bytes use the platform default charset; with Base64.DEFAULT the encoded text
            // contains line breaks.
            images =  Base64.encodeToString(images.getBytes(), Base64.DEFAULT);
            // The area code comes from CacheSettings, and goodsId is empty here because only edit
            // mode fills it.
            UserDataManager.getInstance().addGoods(new RequestCallback() {
                @Override
                public void onResponse(String logTag, int code, Object data) {
                    showLoading(false);
                    BaseResponse response = GsonUtil.getInstance().fromJson((String)data, BaseResponse.class);
                    if (response != null) {
                        // Only code 1 counts as success. The flags are left set because the
                        // activity finishes.
                        if (response.code == 1) {
                            ToastUtil.showCustomToastText(GoodsPublishActivity.this, "宝贝发布成功\n等待系统审核");
                            finish();
                        } else {
                            publishing.set(false);
                            requesting.set(false);
                            ToastUtil.showCustomToastText(GoodsPublishActivity.this, response.msg);
                        }
                    }
                }

                // Clearing both flags lets the next submit start over. The placeholder is already
                // back, since it was re-added before the request.
                @Override
                public void onFailure(String logTag, int code, Object data) {
                    showLoading(false);
                    publishing.set(false);
                    requesting.set(false);
                }
            }, titleEdit.getText().toString(), descEdit.getText().toString(), images, CacheSettings.getInstance(this).getAreaCode(),
                    price, gn_id, gc_id, "", goodsId);
        }
    }


    /**
     * Updates an existing listing. The category falls back to the one in the passed GroupActivity when
     * none was picked.
     */
    private void submitEdit() {
        // Differs from submitNew in its ids: the location comes from goodsInfo.city_id, the
        // listing from goodsInfo.goods_id, and the category falls back to goodsInfo.gc_id.
        String price = priceView.getText().toString();
        String gc_id = "";

        if (selectedCat != null) {
            gc_id = selectedCat.gc_id;
        } else if (goodsInfo != null) {
            gc_id = goodsInfo.gc_id;
        }

        String gn_id = "";
        if (selectedNecklace != null) {
            gn_id = selectedNecklace.gn_id;
        }


        // Same guard and join as in submitNew; the example there (12 images give 10 joined URLs)
        // holds here too.
        if (!requesting.get()) {
            requesting.set(true);
            // Unlike in submitNew, the placeholder stays out until a failure, because success
            // closes the screen.
            imageList.remove(placeholderItem);

            int maxCount = imageList.size() > 10 ? 10 : imageList.size();

            String images = imageList.size() > 0 ? imageList.get(0).getUrl() : "";
            for (int i = 1; i < maxCount; i++) {
                ImageItem item = imageList.get(i);
                if (!TextUtils.isEmpty(item.getUrl())) {
                    images = images + "," + item.getUrl();
                }
            }
           images =  Base64.encodeToString(images.getBytes(), Base64.DEFAULT);

            UserDataManager.getInstance().editGoods(new RequestCallback() {
                @Override
                public void onResponse(String logTag, int code, Object data) {
                    showLoading(false);
                    BaseResponse response = GsonUtil.getInstance().fromJson((String)data, BaseResponse.class);
                    if (response != null) {
                        if (response.code == 1) {
                            if (isEdit) {
                                ToastUtil.showCustomToastText(GoodsPublishActivity.this, "修改成功");
                            } else {
                                ToastUtil.showCustomToastText(GoodsPublishActivity.this, "发布成功");
                            }
                            finish();
                        } else {
                            // Putting the placeholder back after a refusal restores the add cell
                            // so the user can change images and retry.
                            imageList.add(placeholderItem);
                            publishing.set(false);
                            requesting.set(false);
                            ToastUtil.showCustomToastText(GoodsPublishActivity.this, response.msg);
                        }
                    }
                }

                @Override
                public void onFailure(String logTag, int code, Object data) {
                    // Same restore on a transport failure. Both flags are also cleared so submit
                    // can run again.
                    imageList.add(placeholderItem);
                    showLoading(false);
                    publishing.set(false);
                    requesting.set(false);
                }
            }, titleEdit.getText().toString(), descEdit.getText().toString(), images, goodsInfo.city_id,
                    price, gn_id, gc_id, "", goodsInfo.goods_id);
        }

    }

    /**
     * Checks run in order: title, description, emoji, price, then at least one image; each failed
     * check shows its own toast and stops.
     */
    private void submit() {
        // When ClickThrottle reports a fast click for the title field's id, the whole submit is
        // skipped.
        if (!ClickThrottle.isFastClick(titleEdit.getId())) {
            String name = titleEdit.getText().toString();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showCustomToastText(GoodsPublishActivity.this, "请输入标题");
                return;
            }

            String desc = descEdit.getText().toString();
            if (TextUtils.isEmpty(desc)) {
                ToastUtil.showCustomToastText(GoodsPublishActivity.this, "请描述一下你的宝贝。");
                return;
            }

            // Emoji are checked in title and description only after both are known to be
            // non-empty.
            if (!EmojiChecker.containsEmoji(name) && !EmojiChecker.containsEmoji(desc)) {
                String price = priceView.getText().toString();
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showCustomToastText(GoodsPublishActivity.this, "请输入价格");
                    return;
                }

                // Size 1 or less means at most the placeholder is left, so no real image was
                // added.
                if (imageList == null || imageList.size() <= 1) {
                    ToastUtil.showCustomToastText(GoodsPublishActivity.this, "请上传图片");
                    return;
                }

                showProgress(true, true);

                // A second submit while publishing is set does not start anything new.
                if (!publishing.get()) {
                    publishing.set(true);

                    if (imageList.size() > 1) {
                        // If all images have URLs, the request goes out now. Otherwise the uploads
                        // are started, and UploadCallback sends the request when the last finishes.
                        if (allImagesUploaded()) {
                            if (isEdit) {
                                submitEdit();
                            } else {
                                submitNew();
                            }
                        } else {
                            // Items already sending, such as picker uploads in flight, are
                            // skipped; their own callbacks trigger the send. Server images already
                            // have URLs, so they are skipped too.
                            for (ImageItem item : imageList) {
                                if (item.isChoose() && TextUtils.isEmpty(item.getUrl()) && !item.isSending()) {
                                    uploadFile(item.getAbsolutePath(), item);
                                }
                            }
                        }
                    }

                }

            } else {
                ToastUtil.showCustomToast(GoodsPublishActivity.this, R.string.no_support_emoji);
            }
        }
    }

    /**
     * Creates the placeholder and starts the list with it, so the grid shows the add cell before
     * any image exists.
     */
    private void initAdapter () {
        placeholderItem = new ImageItem();
        placeholderItem.setChoose(false);
        imageList.add(placeholderItem);
        imageAdapter = new PhotoGridAdapter(GoodsPublishActivity.this, imageList, GoodsPublishActivity.this);
        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * True when every chosen image has a URL.
     */
    private boolean allImagesUploaded() {
        // Iterating a synchronized list needs the list's own lock; callers add and remove items
        // through it.
        synchronized (imageList) {
            for (ImageItem item : imageList) {
                // The placeholder is unchosen, so it never blocks the result; an empty list also
                // yields true.
                if (item.isChoose() && TextUtils.isEmpty(item.getUrl())) {
                    return false;
                }
            }
        }
        return true;
    }

    private ImageItem addImage(final String absolutePath) {
        ImageItem info = null;
        if (!TextUtils.isEmpty(absolutePath)) {
            info = new ImageItem();
            info.setChoose(true);
            info.setAbsolutePath(absolutePath);
            info.setFilePath("file://" + absolutePath);
            imageList.remove(placeholderItem);
            imageList.add(info);
            imageList.add(placeholderItem);
            imageAdapter.notifyDataSetChanged();
        }
        return  info;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        // Request code 10 is the category chooser; its gc_name is shown and the
                        // object is kept for the submit paths.
                        selectedCat = (GoodsCategory) data.getSerializableExtra("info");
                        if (selectedCat != null) {
                            catView.setText(selectedCat.gc_name);
                        }
                    }
                    break;
                case 20:
                    if (data != null) {
                        // Request code 20 carries the price as plain text, which submit later
                        // checks is non-empty.
                        String price = data.getStringExtra("info");
                        priceView.setText(price);
                    }
                    break;
                case 11:
                    if (data != null) {
                        // Request code 11 is the sub-category chooser, stored the same way as the
                        // category.
                        selectedNecklace = (GoodsSubCategory) data.getSerializableExtra("info");
                        if (selectedNecklace != null) {
                            necklaceView.setText(selectedNecklace.gn_name);
                        }
                    }
                    break;
                case 1000: {
                    // Request code 1000 is the camera or gallery result. A Uri or a "data" bitmap
                    // in the intent is used first; otherwise the image is read from the cameraUri
                    // set before capture.
                    if (data != null && (data.getData() != null || data.getParcelableExtra("data") != null)) {
                        Uri imagePath = data.getData();
                        if (imagePath != null) {
                            // The intent itself, so that a content Uri is looked up in the media store.
                            handleImageResult(data, null, null);
                        } else {
                            Bitmap bitmap = data.getParcelableExtra("data");
                            if (bitmap != null) {
                                handleImageResult(null, null, bitmap);
                            }
                        }
                    } else if (cameraUri != null) {
                        // cameraUri is cleared after use, so a later result cannot add the same
                        // file twice.
                        handleImageResult(null, cameraUri, null);
                        cameraUri = null;
                    }
                }
                    break;

                case 4100:
                    // Request code 4100 returns the items chosen in PickImageActivity; a null list
                    // shows an error and stops.
                    List<ImageItem> items = ImageArguments.getImageItems(data);
                    if(items==null){
                        ToastUtil.showToast(GoodsPublishActivity.this, R.string.get_image_error);
                        return;
                    }

                    boolean isUploading = false;
                    for(ImageItem info:items){
                        if(info.isChoose()){
                            imageList.add(info);
                            // Each chosen item is uploaded at once, before any submit. publishing
                            // is still false then, so onUploadComplete only stores the URL.
                            uploadFile(info.getAbsolutePath(), info);
                            info.setSending(true);
                            isUploading = true;
                        }
                    }

                    // The placeholder is moved back to the end only when items were added after
                    // it.
                    if (isUploading) {
                        imageList.remove(placeholderItem);
                        imageList.add(placeholderItem);
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 处理拍照或者相册结果图片
     */
    protected void handleImageResult(Intent data, Uri path, Bitmap bitmap) {
        // Handles three sources: a result intent, a file Uri and a bitmap. Each one adds the image
        // to the grid and then starts its upload.
        try {
            if (data != null) {
                Uri uri = data.getData();
                if (null != uri) {
                    // The media store's DATA column gives the file path behind a content Uri.
                    String[] proj = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (null != cursor) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        imgNowPath = cursor.getString(columnIndex);
                        cursor.close();
                        if (!TextUtils.isEmpty(imgNowPath)) {
                            ImageItem info = addImage(imgNowPath);
                            uploadFile(imgNowPath, info);
                        } else {
                            Logger.error(TAG, "uploadImg mImgNowPath is empty");
                        }
                    } else {
                        // With no cursor, the Uri's own path is used.
                        imgNowPath = uri.getPath();

                        if (!TextUtils.isEmpty(imgNowPath)) {
                            if (!TextUtils.isEmpty(imgNowPath)) {
                                ImageItem info = addImage(imgNowPath);
                                uploadFile(imgNowPath, info);
                            } else {
                                Logger.error(TAG, "uploadImg mImgNowPath is empty");
                            }
                        } else {
                            Logger.error(TAG, "uploadImg mImgNowPath is empty");
                        }
                    }
                }
            } else if (path != null) {
                // The camera output Uri gives the file path directly.
                imgNowPath = path.getPath();
                if (!TextUtils.isEmpty(imgNowPath)) {
                    if (!TextUtils.isEmpty(imgNowPath)) {
                        ImageItem info = addImage(imgNowPath);
                        uploadFile(imgNowPath, info);
                    } else {
                        Logger.error(TAG, "uploadImg mImgNowPath is empty");
                    }
                } else {
                    Logger.error(TAG, "uploadImg mImgNowPath is empty");
                }
            }
            else if (bitmap != null) {
                if (bitmap != null) {
                    // A bitmap has no file, so it is saved under a random name. The file shows in
                    // the grid and the preview, a failed upload is retried from it, and the
                    // non-empty path lets onUploadComplete store the URL.
                    String fileName = "file_" + StringUtils.getUUID();
                    // The random name is used both for the saved file and as the upload alias.
                    String filePath = new File(StorageHelper.getStorageDir(this, "brirorio/img_cache"), fileName).getPath();
                    ImageSaver.saveBitmap(bitmap, filePath, false);
                    ImageItem info = addImage(filePath);
                    // The bitmap's bytes are uploaded rather than the saved file. sending is set
                    // so submit's loop does not start a second upload.
                    uploadBitmap(bitmap, fileName, info);
                    info.setSending(true);
                }
            }
        } catch (Exception e) {
            // Any exception while resolving, saving or starting an upload is logged, and the
            // remaining steps are skipped.
            Logger.error(TAG, "uploadImg " + Log.getStackTraceString(e));
        }
    }

    /**
     * Each upload gets a random alias, a tag from elapsedRealtime and a fixed directory. The
     * UploadCallback holds the item so the URL lands on the right entry.
     */
    private void uploadFile(String filePath, ImageItem info) {
        if (TextUtils.isEmpty(filePath) && info != null) {
            Logger.error(TAG, "uploadImg filePath is empty ,or info is null");
        } else {
            String uploadName = "file_" + StringUtils.getUUID();

            File file = new File(filePath);

            UploadOptions options = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime()))
                    .dir("/PENGUY/tempUpload").aliases(uploadName).build();
            UploadCallback uploadCallback = new UploadCallback(info);

            // When mediaService is null only a toast is shown; no callback is registered, so the
            // item keeps an empty URL.
            if (AlibabaHelper.mediaService != null) {
                AlibabaHelper.mediaService.upload(file, "gbyby", options, uploadCallback);
            } else {
                ToastUtil.showToastText(GoodsPublishActivity.this , "发布图片失败！");
            }
        }
    }

    private void uploadBitmap(Bitmap bitmap, String uploadName, ImageItem info) {

        if (bitmap == null || info == null) {
            Logger.error(TAG, "uploadImg bitmap is empty ,or info is null");
        } else {
            UploadOptions options = new UploadOptions.Builder()
                    .tag(String.valueOf(SystemClock.elapsedRealtime()))
                    .dir("/PENGUY/tempUpload").aliases(uploadName).build();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Compresses to PNG in memory and uploads the resulting byte array under uploadName.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            try {
                UploadCallback uploadCallback = new UploadCallback(info);
                AlibabaHelper.mediaService.upload(baos.toByteArray(), uploadName, "gbyby", options, uploadCallback);
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastText(GoodsPublishActivity.this , "发布图片失败！");
            }
        }

    }

    /**
     * Positions past the end of the list are ignored.
     */
    protected void handlePhotoClick(int position) {
        if (imageList.size() > position) {
            if (imageList.get(position).isChoose()) {
                // Builds the preview list from the chosen items in list order. The placeholder
                // sits last and is skipped, so position matches the tapped image.
                ArrayList<String> images = new ArrayList<>();
                for (ImageItem item : imageList) {
                    if (item.isChoose()) {
                        // Images loaded from the server have only their URL.
                        images.add(TextUtils.isEmpty(item.getFilePath()) ? item.getUrl() : item.getFilePath());
                    }
                }
                PhotoViewActivity.start(GoodsPublishActivity.this, position, images);
            } else {
                ListDialog listDialog = new ListDialog(GoodsPublishActivity.this);
                listDialog.setCancelable(true);
                listDialog.setCanceledOnTouchOutside(true);
                listDialog.addItem(getString(R.string.edit_face_capture_str), new ListDialog.ItemSelectListener() {
                    @Override
                    public void onSelected() {
                        // The returned Uri is kept so the request-code-1000 result can read the
                        // photo from it.
                        cameraUri = ImageCaptureUtil.captureImageForResult(GoodsPublishActivity.this, 1000);
                    }
                });
                listDialog.addItem(getString(R.string.edit_face_gallery_str), new ListDialog.ItemSelectListener() {
                    @Override
                    public void onSelected() {
                        // Remaining slots out of ten, counting the placeholder: three images plus
                        // the placeholder give size 4, and 10 - 4 + 1 = 7.
                        int  count = 10 - imageList.size() + 1;
                        PickImageActivity.start(GoodsPublishActivity.this, 4100, 1, "", true, count, false, false, 0, 0);
                    }
                });
                listDialog.show();
            }
        }
    }

    @Override
    public void onPhotoClick(int position) {
        handlePhotoClick(position);
    }

    @Override
    public void onPhotoLongClick(final int position) {
        // Only real images offer delete; the placeholder opens nothing on a long tap.
        if (imageList.get(position).isChoose()) {
            ListDialog listDialog = new ListDialog(GoodsPublishActivity.this);
            listDialog.setCancelable(true);
            listDialog.setCanceledOnTouchOutside(true);
            listDialog.addItem(getString(R.string.delete), new ListDialog.ItemSelectListener() {
                @Override
                public void onSelected() {
                    // The position was captured when the dialog opened and is removed as it stands
                    // then.
                    imageList.remove(position);
                    imageAdapter.notifyDataSetChanged();
                }
            });
            listDialog.show();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Removes the image at once, without a confirming dialog.
        imageList.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * One instance per upload, bound to the ImageItem whose URL it sets.
     */
    public class UploadCallback implements UploadListener {
        ImageItem item;

        public UploadCallback(ImageItem item){
            this.item=item;
        }

        @Override
        public void onUploading(UploadTask task) {

        }

        @Override
        public void onUploadFailed(UploadTask task, FailReason reason) {
            // A failed upload shows a toast, clears publishing, hides loading, and leaves the item
            // without a URL.
            ToastUtil.showCustomToast(GoodsPublishActivity.this, R.string.ex_upload_img_failure);
            // Clearing the flag lets the next submit restart uploads. Resetting sending lets the
            // loop in submit pick this item again.
            publishing.set(false);
            if(!TextUtils.isEmpty(item.getAbsolutePath()))
                item.setSending(false);
            showLoading(false);
        }

        @Override
        public void onUploadComplete(UploadTask task) {
            UploadTask.Result result = task.getResult();

            // A null URL leaves the item unfinished, so no request is sent from this completion.
            if (result.url != null) {
                // Every upload path sets an absolute path on its item, so the URL is stored for
                // each of them.
                if (!TextUtils.isEmpty(item.getAbsolutePath())) {
                    item.setUrl(result.url);
                }

                // Only the completion that finds every chosen image with a URL sends, and only
                // after submit set publishing; uploads finished before submit just store their
                // URL.
                if (allImagesUploaded()) {
                    if (publishing.get()) {
                        if (isEdit) {
                            submitEdit();
                        } else {
                            submitNew();
                        }
                    }
                }
            }
        }

        @Override
        public void onUploadCancelled(UploadTask task) {

        }
    }



    /**
     * Edit mode only: reads the listing by goods_id and fills the images, category, sub-category
     * and goodsId.
     */
    private void loadGoodsDetail() {
        GoodsDataManager.getInstance().getGoodsDetail(new RequestCallback() {
            @Override
            public void onResponse(String logTag, int code, Object data) {
                showLoading(false);
                GoodsResponse goodsResponse = GsonUtil.getInstance().fromJson((String) data, GoodsResponse.class);
                if (goodsResponse != null) {
                    if (goodsResponse.code == 1) {
                        Goods goods = goodsResponse.data;
                        if (goods != null) {
                            necklaceView.setText(goods.gn_name);
                            catView.setText(goods.gc_name);
                            // Server images get only a URL, so allImagesUploaded counts them as
                            // done, handlePhotoClick previews them by URL, and they are never
                            // uploaded.
                            for (GoodsImage image : goods.goods_img_info) {
                                ImageItem info = new ImageItem();
                                info.setUrl(image.goods_img);
                                info.setChoose(true);
                                info.setSending(false);
                                imageList.add(info);
                            }

                            // Appended images land after the placeholder, so it is moved back to
                            // the end.
                            imageList.remove(placeholderItem);
                            imageList.add(placeholderItem);
                            imageAdapter.notifyDataSetChanged();

                            goodsId = goods.goods_id;

                            // The selections are rebuilt from the response so submitEdit and the
                            // choosers see the current values; submitEdit reads only gc_id and
                            // gn_id from them.
                            selectedCat = new GoodsCategory();
                            selectedCat.gc_name = goods.gc_name;
                            selectedCat.gc_parent_id = "";
                            selectedCat.gc_id = goods.gc_id;

                            selectedNecklace = new GoodsSubCategory();
                            selectedNecklace.gn_name = goods.gn_name;
                            selectedNecklace.gn_id = goods.gn_id;
                        }
                    } else {
                        ToastUtil.showCustomToastText(GoodsPublishActivity.this, goodsResponse.msg);
                    }

                }
            }

            @Override
            public void onFailure(String logTag, int code, Object data) {
                showLoading(false);
                // Failures are passed to ErrorHandler, and nothing is done with its return value.
                if (ErrorHandler.handleErrorCode(GoodsPublishActivity.this, code, data)) {

                }
            }

        }, goodsInfo.goods_id);
    }

}
