package media.picker;

import java.io.Serializable;

/**
 * @类名称 : ImageItem
 * @功能描述 : 一张图片: a picked image (its MediaStore id, its file as path and as "file://" path,
 * its size), whether it is ticked, and once uploaded the URL it is served at.
 */
public class ImageItem implements Serializable {

    private int imageId;
    private String filePath;
    private String absolutePath;
    private long size;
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
