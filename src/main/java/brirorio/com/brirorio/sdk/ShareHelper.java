/*
 * A lazily created singleton over the share SDK. init primes the SDK with a context. share builds
 * a new share action on each call from a ShareInfo's title, text and URL, and sends it to one
 * platform with the caller's listener.
 */
package brirorio.com.brirorio.sdk;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import brirorio.com.brirorio.share.ShareInfo;

/**
 * The app's wrapper around the share SDK.
 */
public class ShareHelper {
    private static ShareHelper instance;

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // The returned API object is not kept here.
        UMShareAPI.get(context);
    }

    /**
     * Shares the title, text and link of the info to one platform; the listener hears how it
     * ended.
     */
    public void share(Activity activity, SHARE_MEDIA platform, ShareInfo info, UMShareListener listener) {
        new ShareAction(activity)
                .setPlatform(platform)
                .withTitle(info.title)
                .withText(info.text)
                .withTargetUrl(info.url)
                .setCallback(listener)
                .share();
    }
}
