/*
 * Setup and steps shared by the publish tests. Before each test, external storage is mounted with
 * free space, and a ContentProvider under MediaStore's authority is registered that answers image
 * queries from a static row list filled by addImages. The photo steps walk the add cell's menu:
 * the camera path writes to the EXTRA_OUTPUT file, and the gallery path opens PickImageActivity,
 * then the picker it starts. Results are passed back by hand from each screen to the one that
 * started it, innermost first. The choice and price helpers open a sub-screen from a form row and
 * forward its result the same way.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import brirorio.com.brirorio.activity.good.GoodsPublishActivity;
import media.picker.PickerActivity;

/**
 * What the publish tests share: mounted storage with room, a device MediaStore holding images made
 * for the run, and the steps of the publish form (taking and picking photos, the choice screens).
 */
public abstract class PublishTestBase extends AppTestBase {

    /** The device's image table: _id, _data, bucket_display_name, _size, newest first. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so addImages and the provider share it; mountStorage clears it before every test
         * so rows never carry over.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the images table is served; any other URI, such as a thumbnail query, gets
            // null.
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return null; // no thumbnails
            }
            // Column order must match the row arrays added by addImages: id, path, album name,
            // size.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Rows are cleared before the provider is registered, so the new provider starts with an
        // empty table.
        FakeMediaStore.rows.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Photo bytes that tell the photos apart. */
    protected static byte[] photoBytes(String name) {
        return ("\u00ff\u00d8 photo " + name + " \u00ff\u00d9").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** Puts n images into an album of the device's MediaStore; returns their files. */
    protected List<File> addImages(String album, int n) throws Exception {
        List<File> files = new ArrayList<>();
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/" + album);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, "IMG_" + i + ".jpg");
            Files.write(f.toPath(), photoBytes(album + i));
            // Ids count up across all albums: eleven Camera images get 1 to 11, and two later 微信
            // images get 12 and 13.
            FakeMediaStore.rows.add(new Object[]{FakeMediaStore.rows.size() + 1, f.getPath(), album, f.length()});
            files.add(f);
        }
        return files;
    }

    protected GoodsPublishActivity openPublish() {
        return open(new Intent(context(), GoodsPublishActivity.class));
    }

    /** The photo grid's cell views, the add cell last while there is room. */
    protected GridView photoGrid(Activity publish) {
        return publish.findViewById(R.id.gridview);
    }

    /** How many photos the grid shows. */
    protected int photosShown(Activity publish) {
        // Idles the main looper first so the grid has laid out the latest photos before its cells
        // are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = photoGrid(publish);
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only cells whose iv_photo is visible are counted, so a cell that hides iv_photo is
            // left out.
            if (grid.getChildAt(i).findViewById(R.id.iv_photo).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    /** Taps the add cell and picks a choice of its menu (0 camera, 1 gallery). */
    protected Intent tapAdd(Activity publish, int choice) {
        GridView grid = photoGrid(publish);
        // Taps the last child, which is the add cell while there is room for more photos.
        click(grid.getChildAt(grid.getChildCount() - 1));
        shadowOf(dialogList()).performItemClick(choice);
        return nextStarted(publish);
    }

    /** Takes a photo with the camera from the publish grid; returns the photo file. */
    protected File takePhoto(Activity publish, String name) throws Exception {
        Intent capture = tapAdd(publish, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        // Writes the photo to the path the form chose, as a camera would, then returns RESULT_OK
        // with null data.
        Files.write(photo.toPath(), photoBytes(name));
        shadowOf(publish).receiveResult(capture, Activity.RESULT_OK, null);
        return photo;
    }

    /** The gallery opened from the publish grid: PickImageActivity and the picker it starts. */
    protected class Gallery {
        final Activity publish;
        final Intent pickIntent;
        final Activity pick;
        final Intent pickerIntent;
        final PickerActivity picker;

        Gallery(Activity publish) {
            this.publish = publish;
            // The order is fixed: the add menu starts PickImageActivity, which starts the picker,
            // and each intent is kept for passing results back.
            pickIntent = tapAdd(publish, 1);
            pick = open(pickIntent);
            pickerIntent = nextStarted(pick);
            picker = open(pickerIntent);
            // The picker is ready once its album list has an adapter.
            waitFor("albums", () -> albums().getAdapter() != null);
        }

        ListView albums() {
            return picker.findViewById(R.id.picker_image_folder_listView);
        }

        /** Taps album i, then the ticks of its first n images. */
        void tick(int album, int n) {
            // Opening the album and settling loads its images into the grid.
            shadowOf(albums()).performItemClick(album);
            settle();
            GridView grid = picker.findViewById(R.id.picker_images_gridview);
            for (int i = 0; i < n; i++) {
                // Each cell is a fresh view from the adapter, so only its tick's click listener
                // matters, not its place on screen.
                View cell = grid.getAdapter().getView(i, null, grid);
                click(cell.findViewById(R.id.picker_image_tick));
            }
        }

        /** Taps 完成; the images go back through PickImageActivity to the publish form. */
        void done() {
            click(picker, R.id.tv_head_do);
            // Results go back innermost first: the picker's to PickImageActivity, then
            // PickImageActivity's to the form, each matched with the intent that started that
            // screen.
            shadowOf(pick).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(publish).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        }
    }

    /** Picks the first n images of the first album from the publish grid. */
    protected void pickPhotos(Activity publish, int n) {
        Gallery gallery = new Gallery(publish);
        gallery.tick(0, n);
        gallery.done();
    }

    /** Opens a choice screen from a row of the form and taps the row showing the text. */
    protected void choose(Activity publish, int formRow, String text) {
        click(publish, formRow);
        Intent started = nextStarted(publish);
        Activity screen = open(started);
        // The matching TextView may sit inside the clickable row, so the loop climbs its parents
        // to the first view with a click listener.
        View row = waitForRow(screen, R.id.ptr_lv, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        click(row);
        // The choice screen must have set a result before it is forwarded to the form.
        assertNotNull(shadowOf(screen).getResultIntent());
        shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Waits until a screen's list shows the text; returns the view showing it. */
    protected View waitForRow(Activity screen, int listId, String text) {
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // The list loads asynchronously, so its items are rebuilt on every try until one shows the
        // text.
        waitFor(text, () -> {
            shadowOf(list).populateItems();
            return shows(list, text) != null;
        });
        return shows(list, text);
    }

    /** Sets the price through the price screen. */
    protected Activity enterPrice(Activity publish, String price) {
        click(publish, R.id.rl_price);
        Intent started = nextStarted(publish);
        Activity screen = open(started);
        ((TextView) screen.findViewById(R.id.et_price)).setText(price);
        click(screen, R.id.tv_head_do);
        // The result is forwarded only if the screen finished. A price the screen keeps open is
        // not sent, and the returned screen lets the caller check it.
        if (screen.isFinishing()) {
            shadowOf(publish).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        return screen;
    }

    /** The first TextView under root showing the text, or null. */
    protected static View shows(View root, String text) {
        // Matches on contains, so a view showing 11 also matches 1.
        return findView(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }
}
