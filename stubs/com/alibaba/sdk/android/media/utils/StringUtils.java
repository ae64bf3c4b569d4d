package com.alibaba.sdk.android.media.utils;

import java.util.UUID;

/**
 * Stand-in for the media-upload SDK's string helpers (the SDK can't be had here).
 */
public class StringUtils {

    /** a random id of 32 hex digits, used to name uploaded files */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
