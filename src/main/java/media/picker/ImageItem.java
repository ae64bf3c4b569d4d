/*
 * One picker image. It is Serializable so it can travel in Intent extras and fragment Bundles.
 * ImageAdapter flips its choose flag, and PickerActivity collects the chosen ones.
 */
package media.picker;

import java.io.Serializable;

/**
 * @类名称 : ImageItem
 * @功能描述 : 一张图片：所选图片（MediaStore id、文件路径及"file://"路径、大小）、是否已勾选，
 * 以及上传后的访问地址。
 */
public class ImageItem implements Serializable {

    /**
     * Used together with filePath to look up a cached thumbnail path through PathCache.
     */
    private int imageId;
    private String filePath;
    private String absolutePath;
    private long size;
    /**
     * Flipped by ImageAdapter's tick. The items are shared objects, so the flag persists across
     * album switches. ImageItem does not override equals, so lists match it by identity.
     */
    private boolean choose;
    private boolean sending;
    private String url;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /** the image as a "file://" path, for the image loader */
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    /** true while its upload is under way */
    public boolean isSending() {
        return sending;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
