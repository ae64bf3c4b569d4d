package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import org.junit.Test;

import brirorio.com.brirorio.activity.good.GoodsPublishActivity;

/** Picking photos from the device's albums for the publish form, up to the limit. */
public class PickerActivityTest extends PublishTestBase {

    @Test
    public void albumsAreListedAndTickedImagesUpToTheLimitReachTheForm() throws Exception {
        addImages("Camera", 11);
        addImages("微信", 2);
        GoodsPublishActivity publish = openPublish();
        Gallery gallery = new Gallery(publish);

        ListView albums = gallery.albums();
        assertEquals(2, albums.getAdapter().getCount());
        org.robolectric.Shadows.shadowOf(albums).populateItems();
        assertNotNull(shows(albums, "Camera"));
        assertNotNull(shows(albums, "11"));
        assertNotNull(shows(albums, "微信"));
        assertEquals("完成(0/10)", text(gallery.picker, R.id.tv_head_do));

        gallery.tick(0, 11);
        assertEquals("最多只能选择10张图片", lastToast());
        assertEquals("完成(10/10)", text(gallery.picker, R.id.tv_head_do));
        gallery.done();
        assertEquals(10, photosShown(publish));
    }
}
