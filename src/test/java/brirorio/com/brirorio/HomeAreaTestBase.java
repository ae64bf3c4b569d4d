/*
 * Holds the helpers that the home-area tests share on top of AppTestBase. Goods are set up through
 * one seller account. MainActivity is launched and its ViewPager tabs are read through their
 * fragments. Touches and pulls are driven as MotionEvents, shown texts are read from view trees
 * while hidden subtrees are skipped, and a choice is made in the latest popup list. Methods that
 * change state idle the main looper or settle, so callers can assert right after them.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.model.DynamicItem;
import brirorio.com.brirorio.model.goods.Goods;

/** What the home area's tests share: goods to browse, the tabs, a tap, a pull, the drop-down menus. */
public abstract class HomeAreaTestBase extends AppTestBase {

    /** A seller logs in and publishes goods, each {title, desc, price, gcId, gnId}; returns their ids. */
    protected List<String> sell(String[]... goods) {
        // Always the same seller account, so every sell call adds to that one account's goods; the
        // session stays logged in as that seller afterwards.
        login("13800000009");
        List<String> ids = new ArrayList<>();
        for (String[] g : goods) {
            ids.add(publishGoods(g[0], g[1], g[2], g[3], g[4]));
        }
        return ids;
    }

    /** count goods named prefix0, prefix1, ... priced 100, 101, ... */
    protected void sellMany(String prefix, int count) {
        // Every goods gets the same category ids; for example prefix "g" with count 3 gives g0 at
        // 100, g1 at 101 and g2 at 102.
        String[][] goods = new String[count][];
        for (int i = 0; i < count; i++) {
            goods[i] = new String[]{prefix + i, "成色好", String.valueOf(100 + i), "1", "1"};
        }
        sell(goods);
    }

    protected MainActivity launchMain() {
        // setup runs create, start and resume, and settle then lets the first server loads finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    protected int currentTab(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** The page of a tab. */
    protected View tab(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // getItem is expected to return the fragment the pager already shows; getView is null for
        // a tab that has not been created yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** A finger put down and lifted at one spot of a view. */
    protected void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, t, t);
        // The up event comes 50 ms after the down, so the view sees a short tap and not a long
        // press; idling the looper runs the click handlers the view posts.
        touch(view, MotionEvent.ACTION_UP, x, y, t, t + 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls a list down from its top (reload) or up from its end (next page), as a finger does. */
    protected void pull(PullToRefreshListView view, boolean down) {
        ListView list = view.getRefreshableView();
        // The list is first scrolled to its edge, since a pull only starts at the top or at the
        // end. For the end, the index is the last row before the footers: with 12 rows and 1
        // footer it is 10.
        list.setSelection(down ? 0 : list.getCount() - 1 - list.getFooterViewsCount());
        settle();
        float x = view.getWidth() / 2f;
        // With a height of 900, a down pull drags from 300 to 750 and an up pull from 600 to 150,
        // both half the view's height.
        float from = view.getHeight() * (down ? 1 : 2) / 3f;
        float to = from + (down ? 1 : -1) * view.getHeight() / 2f;
        drag(view, x, from, x, to);
    }

    /** The names of the goods a list holds, row by row (a row holds one goods or a pair). */
    protected static List<String> goodsNames(PullToRefreshListView view) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = view.getRefreshableView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows that are not DynamicItem, such as headers, are skipped; a row's info is either
            // a single Goods or a list of them, and a single one is wrapped so that both cases
            // share one loop.
            if (adapter.getItem(i) instanceof DynamicItem) {
                Object info = ((DynamicItem) adapter.getItem(i)).info;
                for (Object g : info instanceof List ? (List<?>) info : Arrays.asList(info)) {
                    names.add(((Goods) g).goods_name);
                }
            }
        }
        return names;
    }

    /** The texts of the shown TextViews with one of the ids (any, when none given) under a view, in screen order. */
    protected static List<String> texts(View view, int... ids) {
        List<String> out = new ArrayList<>();
        collect(view, ids, out);
        return out;
    }

    private static void collect(View view, int[] ids, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so none of the texts inside it are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // With no ids given, every TextView matches; otherwise one matching id is enough.
            boolean wanted = ids.length == 0;
            for (int id : ids) {
                wanted |= view.getId() == id;
            }
            if (wanted) {
                out.add(((TextView) view).getText().toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), ids, out);
            }
        }
    }

    /** The first shown TextView with a text under a view. */
    protected static TextView shownText(View view, String text) {
        // Searches depth first and returns null when no shown TextView has exactly that text.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an option of the drop-down menu shown last. */
    protected void choose(String option) {
        // Reads the popup last shown by the application; its content must be a ListView whose
        // items equal the option strings, otherwise the test fails.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no option " + option);
    }
}
