/*
 * Drives the Home tab of MainActivity against the test server. Goods are published first through
 * the shared seller helpers, then MainActivity is launched and the home page's banner, tags and
 * recommended goods are read from the view tree. Banner slides are reached by letting the banner
 * turn on its own while the looper is idled. Tags, buttons and slides either switch the main
 * pager's tab, which is checked with currentTab, or start an activity whose intent is checked.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import brirorio.com.brirorio.activity.CustomWebViewActivty;
import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.ui.view.ScrollBannerView;

/** The Home tab: banner slides, tag grid, recommended goods, pull-down, search box and buttons. */
public class HomeFragmentTest extends HomeAreaTestBase {
    /**
     * These ids can occur in several rows, so one lookup collects every tag text on the page.
     */
    private static final int[] TAGS = {R.id.tag1, R.id.tag2, R.id.tag3, R.id.tag4};

    /**
     * Each array is {title, desc, price, gcId, gnId}, as sell takes them.
     */
    private static final String[] NECKLACE = {"足金项链", "足金9克", "2800", "1", "1"};
    private static final String[] RING = {"钻石戒指", "一克拉钻戒", "15000", "201", "3"};

    /** Lets the banner turn to a slide by itself, taps it, and returns what it started. */
    private Intent tapSlide(MainActivity main, int index) {
        // Going back to the Home tab first is needed because an earlier slide may have switched to
        // the Buy tab.
        click(main, R.id.rl_page1);
        ScrollBannerView banner = findView(tab(main, 0), ScrollBannerView.class);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The banner's pager position keeps growing, so it is taken modulo the 4 slides: position
        // 6 is slide 2. At most 20 steps of 500 ms are waited before the assertion fails.
        for (int i = 0; i < 20 && pager.getCurrentItem() % 4 != index; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(index, pager.getCurrentItem() % 4);
        tap(banner, banner.getWidth() / 2f, banner.getHeight() / 2f);
        // Returns null when the tap started nothing, as for a slide that only switches tabs.
        return nextStarted(main);
    }

    private void clickTag(MainActivity main, String name) {
        // The click goes to the parent of the tag's text, not to the TextView itself.
        click((View) shownText(tab(main, 0), name).getParent());
    }

    @Test
    public void homeShowsTheServersSlidesTagsAndRecommendedGoods() {
        sell(NECKLACE, RING);
        MainActivity main = launchMain();
        View home = tab(main, 0);
        ScrollBannerView banner = findView(home, ScrollBannerView.class);
        // one dot per slide of the server
        assertEquals(4, ((ViewGroup) banner.getChildAt(1)).getChildCount());
        assertEquals(Arrays.asList("黄金项链", "钻戒", "手镯", "珍珠", "和田玉", "翡翠", "全部"), texts(home, TAGS));
        // NECKLACE is published before RING, and the recommended list shows the newer goods first.
        assertEquals(Arrays.asList("钻石戒指", "足金项链"), texts(home, R.id.tv_name));
        assertEquals(Arrays.asList("￥15000", "￥2800"), texts(home, R.id.tv_price));
    }

    @Test
    public void eachSlideActsByItsKindAndAllLiftsTheTypeFilter() {
        List<String> ids = sell(NECKLACE, RING);
        MainActivity main = launchMain();

        Intent web = tapSlide(main, 0);
        assertEquals(CustomWebViewActivty.class.getName(), web.getComponent().getClassName());
        // The slide's link comes from the test server, so its port appears in the URL.
        assertEquals("http://localhost:" + server.getPort() + "/web/rule", web.getStringExtra("EXTRA_URL"));

        // a category slide: the Buy tab, showing the goods of the jewellery type the slide names
        assertNull(tapSlide(main, 1));
        assertEquals(1, currentTab(main));
        PullToRefreshListView buyList = tab(main, 1).findViewById(R.id.main_list);
        waitFor("goods of type 黄金", () -> goodsNames(buyList).equals(Arrays.asList("足金项链")));
        assertEquals("黄金", text(main, R.id.tv_necklace));

        Intent search = tapSlide(main, 2);
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("钻戒", search.getStringExtra("search_content"));

        Intent goods = tapSlide(main, 3);
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(ids.get(0), goods.getStringExtra("goods_id"));

        // 全部 goes to the Buy tab with every goods again
        clickTag(main, "全部");
        assertEquals(1, currentTab(main));
        waitFor("all goods", () -> goodsNames(buyList).size() == 2);
    }

    @Test
    public void searchBoxTagsButtonsAndRecommendedGoodsOpenTheirScreens() {
        List<String> ids = sell(NECKLACE, RING);
        MainActivity main = launchMain();
        click(main, R.id.tv_search);
        Intent search = nextStarted(main);
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        // The search box opens search with an empty query.
        assertEquals("", search.getStringExtra("search_content"));

        // a tag's search lists its goods at once
        clickTag(main, "钻戒");
        SearchGoodsActivity tagSearch = open(nextStarted(main));
        waitFor("goods of 钻戒", () -> goodsNames(tagSearch.findViewById(R.id.main_list)).equals(Arrays.asList("钻石戒指")));

        click(main, R.id.btn_buy);
        assertEquals(1, currentTab(main));
        // btn_buy and btn_sale are on the Home page, so the test returns to Home after each tab
        // switch.
        click(main, R.id.rl_page1);
        click(main, R.id.btn_sale);
        assertEquals(2, currentTab(main));
        click(main, R.id.rl_page1);
        click(main, R.id.rl_goods_header);
        assertEquals(1, currentTab(main));

        // the first of the recommended goods is the newest
        click(tab(main, 0).findViewById(R.id.ll_goods));
        Intent goods = nextStarted(main);
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        // ids.get(1) is RING, the later published goods, which is listed first.
        assertEquals(ids.get(1), ((Goods) goods.getSerializableExtra("goods")).goods_id);
    }

    @Test
    public void pullDownReloadsTheTagsAndTheEmptyRecommendedGoods() {
        // The home page loads before any goods exist; a pull-down reload must fetch the goods sold
        // afterwards and must still show all 7 tags.
        MainActivity main = launchMain();
        View home = tab(main, 0);
        assertEquals(0, texts(home, R.id.tv_name).size());
        sell(NECKLACE);
        pull((PullToRefreshListView) home.findViewById(R.id.main_list), true);
        waitFor("recommended goods", () -> texts(home, R.id.tv_name).equals(Arrays.asList("足金项链")));
        assertEquals(7, texts(home, TAGS).size());
    }
}
