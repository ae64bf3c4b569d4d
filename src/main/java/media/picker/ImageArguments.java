/*
 * Both sides share these keys. makeIntent fills the extras PickerActivity reads, PickerActivity
 * reuses the same keys in PickerImageFragment's arguments, and the getImageItems methods read
 * EXTRA_IMAGES back.
 */
package media.picker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

/**
 * @类名称 : ImageArguments
 * @功能描述 : 图片选择器的参数：启动选择器的Intent，以及读取它交回的图片（结果Intent和
 * PickerImageFragment的参数中都是这一份）。
 */
public class ImageArguments {

    /** an ArrayList of ImageItem: the picked images in a result, an album's images in arguments */
    public static final String EXTRA_IMAGES = "image_list";
    public static final String EXTRA_MULTI_SELECT = "muti_select_mode";
    public static final String EXTRA_SIZE_LIMIT = "muti_select_size_limit";
    public static final String EXTRA_SUPPORT_ORIGINAL = "support_original";

    /**
     * PickerActivity reads multiSelect and sizeLimit from these extras, falling back to false and
     * 9 when they are absent.
     */
    public static Intent makeIntent(Context context, boolean multiSelect, int sizeLimit, boolean supportOriginal) {
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(EXTRA_MULTI_SELECT, multiSelect);
        intent.putExtra(EXTRA_SIZE_LIMIT, sizeLimit);
        intent.putExtra(EXTRA_SUPPORT_ORIGINAL, supportOriginal);
        return intent;
    }

    /**
     * @return the images the picker handed back, or null when the Intent holds none
     */
    public static List<ImageItem> getImageItems(Intent intent) {
        return intent == null ? null : getImageItems(intent.getExtras());
    }

    @SuppressWarnings("unchecked")
    public static List<ImageItem> getImageItems(Bundle bundle) {
        // Unchecked cast, relying on EXTRA_IMAGES holding a list of ImageItem, as PickerActivity
        // always stores an ArrayList of them; a missing key gives null.
        return bundle == null ? null : (List<ImageItem>) bundle.getSerializable(EXTRA_IMAGES);
    }
}
