package com.alibaba.sdk.android.media.upload;

/**
 * Stand-in for the media-upload SDK's upload options (the SDK can't be had here): the task's tag,
 * the folder on the media service and the name the file is stored under.
 */
public class UploadOptions {
    public final String tag;
    public final String dir;
    public final String aliases;

    private UploadOptions(Builder builder) {
        tag = builder.tag;
        dir = builder.dir;
        aliases = builder.aliases;
    }

    public static class Builder {
        private String tag;
        private String dir;
        private String aliases;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder aliases(String aliases) {
            this.aliases = aliases;
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
