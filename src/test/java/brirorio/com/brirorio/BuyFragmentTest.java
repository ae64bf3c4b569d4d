/*
 * Drives the main screen's Buy tab against seeded goods and checks the names its list shows after
 * each step. It covers paging and reloading, each filter narrowing the list, and the
 * one-or-two-a-row switch with taps that open a goods page. Each test seeds goods first, then
 * openBuyTab fills the shared fields main, buy and list that every later lookup uses. Loading is
 * asynchronous, so each check after an action waits on goodsNames(list) instead of reading it
 * once.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.model.goods.Goods;

/** The Buy tab: paging, the sort/category/type/price filters, the list/grid switch, rows opening goods. */
public class BuyFragmentTest extends HomeAreaTestBase {
    private MainActivity main;
    private View buy;
    private PullToRefreshListView list;

    /**
     * The list is looked up in the view of tab index 1 only after its page button is clicked;
     * until this runs the three fields are null.
     */
    private void openBuyTab() {
        main = launchMain();
        click(main, R.id.rl_page2);
        buy = tab(main, 1);
        list = buy.findViewById(R.id.main_list);
    }

    /**
     * Waits until the list shows exactly these names in this order; the joined array text is the
     * wait's description.
     */
    private void waitForGoods(String... names) {
        waitFor(Arrays.toString(names), () -> goodsNames(list).equals(Arrays.asList(names)));
    }

    @Test
    public void pagesTwentyAtATimeAndPullDownReloads() {
        // Twenty-five goods fill one page of 20 and leave a short second page of 5.
        sellMany("宝贝", 25);
        openBuyTab();
        waitFor("first page", () -> goodsNames(list).size() == 20);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        // The pull from the end loads the next page, so the count grows from 20 to 25.
        pull(list, false);
        waitFor("second page", () -> goodsNames(list).size() == 25);
        // a short page was the last one
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

        // A newly published goods tells the reload apart from the old first page: after the pull
        // from the start the list is back to 20 rows and begins with it.
        publishGoods("新宝贝", "刚发布", "99", "1", "1");
        pull(list, true);
        waitFor("first page again", () -> goodsNames(list).size() == 20 && goodsNames(list).get(0).equals("新宝贝"));
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
    }

    @Test
    public void sortCategoryTypeAndPriceEachReloadTheList() {
        sell(new String[]{"足金项链", "足金", "2800", "1", "1"}, new String[]{"钻石戒指", "一克拉", "15000", "201", "3"},
                new String[]{"铂金手链", "PT950", "3200", "302", "2"}, new String[]{"珍珠耳钉", "淡水", "300", "401", "5"},
                new String[]{"铂金对戒", "PT990", "6000", "202", "2"});
        openBuyTab();
        waitFor("goods", () -> goodsNames(list).size() == 5);

        // Ascending price over 300, 2800, 3200, 6000 and 15000 gives the order awaited next.
        click(main, R.id.ll_choose1);
        choose("价格从低到高");
        waitForGoods("珍珠耳钉", "足金项链", "铂金手链", "铂金对戒", "钻石戒指");
        assertEquals("价格从低到高", text(main, R.id.tv_sort));

        // Filters add up: the category keeps the two rings, the type then keeps only 铂金对戒, and
        // setting the category back to 不限 leaves the type filter on, so both 铂金 goods return in
        // price order.
        click(main, R.id.ll_choose2);
        choose("戒指");
        waitForGoods("铂金对戒", "钻石戒指");
        assertEquals("戒指", text(main, R.id.tv_cat));

        click(main, R.id.ll_choose3);
        choose("铂金");
        waitForGoods("铂金对戒");
        assertEquals("铂金", text(main, R.id.tv_necklace));

        click(main, R.id.ll_choose2);
        choose("不限");
        waitForGoods("铂金手链", "铂金对戒");

        click(main, R.id.tv_choose);
        // The price fields live in a popup window, not the activity; 3000 to 5000 under the 铂金
        // type leaves only the 3200 goods.
        View price = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((TextView) price.findViewById(R.id.et_min_price)).setText("3000");
        ((TextView) price.findViewById(R.id.et_max_price)).setText("5000");
        click(price.findViewById(R.id.btn_price_confirm));
        waitForGoods("铂金手链");
    }

    @Test
    public void switchChangesTheRowsAndARowOpensItsGoods() {
        sell(new String[]{"足金项链", "足金", "2800", "1", "1"}, new String[]{"钻石戒指", "一克拉", "15000", "201", "3"},
                new String[]{"铂金手链", "PT950", "3200", "302", "2"});
        openBuyTab();
        waitForGoods("铂金手链", "钻石戒指", "足金项链");
        // two goods a row
        assertEquals(Arrays.asList("铂金手链", "足金项链"), texts(buy, R.id.tv_name));
        // Row one holds the first and second goods and row two only the third, so the right column
        // has a single name.
        assertEquals(Arrays.asList("钻石戒指"), texts(buy, R.id.tv_name2));
        // rl_goods2 is the right cell of the first row, so it opens the second goods.
        click(buy.findViewById(R.id.rl_goods2));
        assertEquals("钻石戒指", openedGoods().goods_name);

        // one goods a row
        click(main, R.id.iv_switch);
        settle();
        assertEquals(Arrays.asList("铂金手链", "钻石戒指", "足金项链"), texts(buy, R.id.tv_name));
        assertEquals(0, texts(buy, R.id.tv_name2).size());
        click(buy.findViewById(R.id.rl_goods));
        assertEquals("铂金手链", openedGoods().goods_name);

        click(main, R.id.iv_switch);
        settle();
        assertEquals(Arrays.asList("钻石戒指"), texts(buy, R.id.tv_name2));
    }

    /**
     * Reads the next activity started from main, checks it is the goods page and returns the Goods
     * passed in its goods extra.
     */
    private Goods openedGoods() {
        Intent goods = nextStarted(main);
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        return (Goods) goods.getSerializableExtra("goods");
    }
}
