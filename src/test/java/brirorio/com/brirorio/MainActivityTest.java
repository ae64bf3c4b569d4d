/*
 * Launches MainActivity and checks its start: which fragment the ViewPager shows, which tab label
 * is coloured, and which city is cached. A tab is selected by clicking its row; the shown fragment
 * is found by asking the pager's adapter for the current position. City values come from
 * CacheSettings after launch, with or without a location given through the location.city and
 * location.province system properties.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.fragment.main.BuyFragment;
import brirorio.com.brirorio.fragment.main.HomeFragment;
import brirorio.com.brirorio.fragment.main.MyselfFragment;
import brirorio.com.brirorio.fragment.main.SaleFragment;
import brirorio.com.brirorio.util.cache.CacheSettings;

/** The start, the four tabs, and the first-run city with the location fix. */
public class MainActivityTest extends AppTestBase {
    /**
     * Label colours as ARGB values: the selected tab's label is GREEN, every other label GREY.
     */
    private static final int GREEN = 0xFF22AD38;
    private static final int GREY = 0xFF999999;

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private Class<?> shownFragment(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass();
    }

    @Test
    public void appStartsOnHomeTab() {
        // the Application named in the manifest ran AppManager.init
        assertSame(context(), AppManager.getInstance().getContext());
        MainActivity main = launch();
        assertEquals(HomeFragment.class, shownFragment(main));
        assertEquals(GREEN, ((TextView) main.findViewById(R.id.tv_page1)).getCurrentTextColor());
        assertEquals(GREY, ((TextView) main.findViewById(R.id.tv_page4)).getCurrentTextColor());
    }

    @Test
    public void tappingEachTabShowsItsFragment() {
        MainActivity main = launch();
        // The order ends on the Home tab, so each step changes the tab; after every click exactly
        // one label, the clicked tab's, is green.
        int[] tabs = {R.id.rl_page2, R.id.rl_page3, R.id.rl_page4, R.id.rl_page1};
        int[] texts = {R.id.tv_page2, R.id.tv_page3, R.id.tv_page4, R.id.tv_page1};
        Class<?>[] shown = {BuyFragment.class, SaleFragment.class, MyselfFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(shown[i], shownFragment(main));
            for (int t : texts) {
                int colour = ((TextView) main.findViewById(t)).getCurrentTextColor();
                assertEquals(t == texts[i] ? GREEN : GREY, colour);
            }
        }
    }

    @Test
    public void firstRunStoresTheDefaultCity() {
        // With no location given, the launch caches the default city, its area code and its
        // province, and the home header shows that city.
        MainActivity main = launch();
        CacheSettings cache = CacheSettings.getInstance(main);
        assertEquals("徐州", cache.getCity());
        assertEquals("320003", cache.getAreaCode());
        assertEquals("江苏", cache.getProvince());
        assertEquals("徐州", text(main, R.id.tv_search_city));
    }

    @Test
    public void locationFixIsCachedAndShownOnHome() {
        // The city from the location arrives with a trailing 市; it is cached and shown without it,
        // together with that city's area code.
        System.setProperty("location.city", "杭州市");
        System.setProperty("location.province", "浙江");
        MainActivity main = launch();
        CacheSettings cache = CacheSettings.getInstance(main);
        assertEquals("杭州", cache.getCity());
        assertEquals("330001", cache.getAreaCode());
        assertEquals("浙江", cache.getProvince());
        assertEquals("杭州", text(main, R.id.tv_search_city));
    }
}
