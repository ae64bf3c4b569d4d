package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.utils.FailReason;

/**
 * Stand-in for the media-upload SDK's upload callback (the SDK can't be had here). MediaService
 * calls it on the main thread.
 */
public interface UploadListener {
    void onUploading(UploadTask task);

    void onUploadFailed(UploadTask task, FailReason reason);

    void onUploadComplete(UploadTask task);

    /**
     * Never called here: this MediaService cannot cancel.
     */
    void onUploadCancelled(UploadTask task);
}
