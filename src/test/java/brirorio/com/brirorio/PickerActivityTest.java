/*
 * Tests the gallery picker opened from the publish form, using images placed in the fake
 * MediaStore of PublishTestBase. The first test lists two albums, ticks eleven images where only
 * ten are allowed, and checks the toast, the 完成 counter and the ten photos in the form. The second
 * overwrites a device image with a real JPEG and waits for Glide to draw it in the photo grid.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import brirorio.com.brirorio.activity.good.GoodsPublishActivity;

/** Picking photos from the device's albums for the publish form, up to the limit. */
public class PickerActivityTest extends PublishTestBase {

    @Test
    public void albumsAreListedAndTickedImagesUpToTheLimitReachTheForm() throws Exception {
        // Eleven images in Camera and two in 微信 make two albums, and Camera alone holds more than
        // the limit of 10.
        addImages("Camera", 11);
        addImages("微信", 2);
        GoodsPublishActivity publish = openPublish();
        Gallery gallery = new Gallery(publish);

        ListView albums = gallery.albums();
        assertEquals(2, albums.getAdapter().getCount());
        // Builds the album rows so shows can find the album names and the count 11 among them.
        org.robolectric.Shadows.shadowOf(albums).populateItems();
        assertNotNull(shows(albums, "Camera"));
        assertNotNull(shows(albums, "11"));
        assertNotNull(shows(albums, "微信"));
        assertEquals("完成(0/10)", text(gallery.picker, R.id.tv_head_do));

        // The eleventh tick is refused with a toast, and the counter stays at 10/10.
        gallery.tick(0, 11);
        assertEquals("最多只能选择10张图片", lastToast());
        assertEquals("完成(10/10)", text(gallery.picker, R.id.tv_head_do));
        gallery.done();
        assertEquals(10, photosShown(publish));
    }

    @Test
    public void aPickedDevicePhotoIsDrawnInTheForm() throws Exception {
        File photo = addImages("Camera", 1).get(0);
        // Replaces the placeholder bytes with a real 8×8 JPEG from ImageIO, so the form has an
        // image Glide can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        GoodsPublishActivity publish = openPublish();
        pickPhotos(publish, 1);
        settle();
        ImageView shown = photoGrid(publish).getChildAt(0).findViewById(R.id.iv_photo);
        // The photo counts as drawn once Glide has set a GlideBitmapDrawable on the cell's image.
        waitFor("photo drawn", () -> shown.getDrawable() instanceof GlideBitmapDrawable);
    }
}
