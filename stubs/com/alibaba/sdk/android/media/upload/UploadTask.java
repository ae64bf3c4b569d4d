package com.alibaba.sdk.android.media.upload;

/**
 * Stand-in for the media-upload SDK's upload task (the SDK can't be had here): one file being
 * sent; once it is stored, its result holds the URL the file is served at.
 */
public class UploadTask {
    private final Result result = new Result();

    public Result getResult() {
        return result;
    }

    public static class Result {
        /** where the stored file is served; null until the upload is complete */
        public String url;
    }
}
