/*
 * Keeps one static MediaService, created on the first init and kept afterwards. It stays null
 * until init runs, which is why callers test it for null before uploading.
 */
package brirorio.com.brirorio.sdk;

import android.content.Context;

import com.alibaba.sdk.android.media.MediaService;

/**
 * Holds the app's one media-upload service, made when the app starts (AppManager.init). Photos
 * are sent through it to the backend at ApiConfig's address (the system property api.base.url).
 */
public class AlibabaHelper {

    public static MediaService mediaService;

    public static void init(Context context) {
        if (mediaService == null) {
            mediaService = new MediaService();
        }
    }
}
