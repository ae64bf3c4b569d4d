/*
 * Tests the list of goods the logged-in user likes. One user publishes goods and a second user
 * likes them through the data manager, then opens the list in its liked-goods mode. Tapping the
 * count toggles the like on the server, which is checked by reading the raw goods-detail JSON.
 * Tapping the row body opens the goods page. The test ends by pointing the app at a closed port to
 * check that a failing pull and a failing seller list both report the error.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.my.GoodsPraiseSituatioActivity;
import brirorio.com.brirorio.data.GoodsDataManager;

/** 我的赞: the goods I like; tapping the count unlikes, tapping again likes. */
public class GoodsPraiseSituatioActivityMyLikesTest extends MyAreaTestBase {

    private String detail(String goodsId) {
        // Returns the raw JSON text, so counts are checked by substring rather than by parsing.
        return call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, goodsId));
    }

    @Test
    public void unlikeAndLikeAgain() throws Exception {
        login("13800000061");
        String goodsId = publishGoods("和田玉手镯", "籽料", "2600", "3", "4");
        logout();
        login("13800000062");
        call(s -> GoodsDataManager.getInstance().addFavorite(s, goodsId));

        Activity likes = open(new Intent(context(), GoodsPraiseSituatioActivity.class).putExtra("extra_type", 10));
        View row = row(likes, 0);
        assertEquals("和田玉手镯", text(row, R.id.goods_name));
        // The single like added above shows as a count of one.
        assertEquals("1", text(row, R.id.tv_praise));

        click(row.findViewById(R.id.tv_praise));
        // The count changes only after the server replies, hence the wait.
        waitFor("unliked", () -> text(row, R.id.tv_praise).equals("0"));
        assertTrue(detail(goodsId).contains("\"love_count\":0"));
        click(row.findViewById(R.id.tv_praise));
        waitFor("liked", () -> text(row, R.id.tv_praise).equals("1"));
        assertTrue(detail(goodsId).contains("\"love_count\":1"));

        click(row.findViewById(R.id.ll_praise));
        // The row body starts the goods page, carrying the goods id as the "goods_id" extra.
        Intent goods = nextStarted(likes);
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(goodsId, goods.getStringExtra("goods_id"));

        // a pull while the server can't be reached still ends its spinner and says so, as the seller's list does
        pointAtClosedPort();
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = likes.findViewById(R.id.main_list);
        pullDown(likes);
        // The spinner must be running before the failed reply arrives, or the wait below would
        // pass without proving anything.
        assertTrue(pull.isRefreshing());
        waitFor("spinner stopped", () -> !pull.isRefreshing());
        assertEquals("网络不通", lastToast());
        // Toasts are cleared so the next wait cannot match the toast left by the pull.
        ShadowToast.reset();
        // Mode 11 with a "uid" extra loads a seller's list instead of the user's own likes.
        open(new Intent(context(), GoodsPraiseSituatioActivity.class).putExtra("extra_type", 11).putExtra("uid", "1"));
        waitFor("seller list failed", () -> "网络不通".equals(lastToast()));
    }
}
