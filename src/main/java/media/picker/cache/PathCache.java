package media.picker.cache;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * @类名称 : PathCache
 * @功能描述 : 缓存图片的路径
 */
public class PathCache {

    /**
     * <pre>
     *     key=imageId
     *     value=thumbnail imagePath(ex.file:///storage/sdcard0/test.jpg)
     * </pre>
     */
    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, String> pathMap = new HashMap<>();

    /**
     * 获取缓存的缩略图路径,缩略图不存在时返回原路径
     */
    public static String getCachedPath(int imageId, String originPath) {
        if (pathMap == null || !pathMap.containsKey(imageId)) {
            return originPath;
        }
        try {
            String path = pathMap.get(imageId);
            // cached thumbnail 缩略图,然后判断缩略图是否存在
            if (!TextUtils.isEmpty(path)) {
                path = path.substring("file://".length());
                File file = new File(path);
                if (file.exists()) {
                    return pathMap.get(imageId);
                }
            }
            return originPath;
        } catch (Exception e) {
            // Any failure, such as a value shorter than the prefix, falls back to originPath.
            return originPath;
        }
    }

    public static void putPath(Integer key, String value) {
        pathMap.put(key, value);
    }

    public static void clear() {
        pathMap.clear();
    }
}
