/*
 * Helpers for the tests of the My screens, built on AppTestBase's call, waitFor, touch and click.
 * The list helpers reach the ListView inside a screen's PullToRefreshListView with id main_list
 * and count items without header and footer rows. row scrolls to an item and waits for layout
 * before it returns the on-screen child. pullDown sends a finger drag, and the dialog helpers read
 * or press the latest dialog that Robolectric recorded.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;

import brirorio.com.brirorio.data.GoodsDataManager;

/** What the tests of the My screens share: calls made as the logged-in user, bookings, list rows. */
public abstract class MyAreaTestBase extends AppTestBase {

    /**
     * Runs updateAppointmentStatus for booking gaId through call, which supplies the sink s, and
     * returns what call yields for that request.
     */
    protected String setStatus(String gaId, String status) {
        return call(s -> GoodsDataManager.getInstance().updateAppointmentStatus(s, gaId, status));
    }

    /** The list of a screen's main_list. */
    protected ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.main_list)).getRefreshableView();
    }

    /** The row shown for item i of a screen's list (after its header rows), scrolled to and laid out. */
    protected View row(Activity activity, int i) {
        ListView list = list(activity);
        int at = list.getHeaderViewsCount() + i;
        // First waits until the adapter holds the item: the adapter count without footers must
        // exceed the header-adjusted position.
        waitFor("item " + i, () -> list.getAdapter().getCount() - list.getFooterViewsCount() > at);
        list.setSelection(at);
        // setSelection takes effect only after layout, so this waits until the position falls
        // inside the visible children.
        waitFor("row " + i, () -> at >= list.getFirstVisiblePosition()
                && at - list.getFirstVisiblePosition() < list.getChildCount());
        // Children are indexed from the first visible position: with 1 header and i = 2, at is 3,
        // and if position 1 is first visible this returns child 2.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** The number of items in a screen's list, header rows left out. */
    protected int rows(Activity activity) {
        ListView list = list(activity);
        // With 7 adapter entries, 1 header and 1 footer, this gives 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags a screen's list down with a finger and lets go, as a user pulls to refresh. */
    protected void pullDown(Activity activity) {
        View view = activity.findViewById(R.id.main_list);
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, 50, 50, t, t);
        // Every event reuses t as its down and event time, and the moves go from y = 60 to 1000 in
        // steps of 20, which is 48 moves.
        for (int y = 60; y <= 1000; y += 20) {
            touch(view, MotionEvent.ACTION_MOVE, 50, y, t, t);
        }
        touch(view, MotionEvent.ACTION_UP, 50, 1000, t, t);
    }

    /** Presses a button of the latest (confirm) dialog: DialogHelper puts 确定 on the negative one. */
    protected void press(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(which));
    }

    /**
     * Reads the message text of the latest dialog, so it assumes that dialog has a TextView with
     * android.R.id.message.
     */
    protected String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

}
