package com.alibaba.sdk.android.media.utils;

/**
 * Stand-in for the media-upload SDK's failure reason (the SDK can't be had here): why an upload
 * failed, in words.
 */
public class FailReason {
    private final String message;

    public FailReason(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
