package com.umeng.socialize.bean;

/**
 * Stand-in for the share SDK's platform list (the SDK can't be had here): the platforms the app
 * offers in its share dialog.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QZONE,
    QQ
}
