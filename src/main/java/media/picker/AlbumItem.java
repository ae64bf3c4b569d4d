/*
 * A plain holder for one album, filled when albums are listed, shown by AlbumAdapter and handed by
 * PickerActivity to the image grid.
 */
package media.picker;

import java.util.List;

/**
 * @类名称 : AlbumItem
 * @功能描述 : 一个相册：相册名、封面（第一张图片的MediaStore id和路径）及其图片。
 */
public class AlbumItem {

    /**
     * The cover image's MediaStore id; AlbumAdapter passes it with filePath to PathCache to find
     * the cover's path.
     */
    private int imageId;
    private String filePath;
    private String absolutePath;
    private String albumName;
    /**
     * The album's images; PickerActivity copies this list into the image fragment's arguments or
     * passes it to updateImages.
     */
    private List<ImageItem> list;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public List<ImageItem> getList() {
        return list;
    }

    public void setList(List<ImageItem> list) {
        this.list = list;
    }
}
