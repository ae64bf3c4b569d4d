package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the share SDK's share builder (the SDK can't be had here): collects the platform,
 * title, text, link and listener of one share, and hands them to UMShareAPI.
 */
public class ShareAction {
    private final Activity activity;
    SHARE_MEDIA platform;
    String title;
    String text;
    String targetUrl;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Unlike the SDK, which opens the chosen platform's own app, this goes to UMShareAPI's system
     * share sheet.
     */
    public void share() {
        UMShareAPI.get(activity).doShare(activity, this, callback);
    }
}
