/*
 * Drives the goods search screen against the test server. Each test reaches the screen through the
 * Home search box, submits a keyword by keyboard, button, hot tag or history row, and then waits
 * for result rows. The fields main, controller and search hold the screens of the test in
 * progress. openSearch reuses one MainActivity per test but builds a fresh SearchGoodsActivity
 * every time, so closing and reopening shows only what the screen kept between visits. The history
 * tests need a logged-in user. The failed-search test changes the API base URL and has to restore
 * it before pulling.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;

/** Search: hot tags, keyword search paged, the history of each user, the empty keyword. */
public class SearchGoodsActivityTest extends HomeAreaTestBase {
    private MainActivity main;
    private ActivityController<SearchGoodsActivity> controller;
    private SearchGoodsActivity search;

    /** Opens the search through the Home search box. */
    private void openSearch() {
        // JUnit makes a new instance for each test, so main is null at the start of every test and
        // is launched once; later openings go through the same Home screen.
        if (main == null) {
            main = launchMain();
        }
        click(main, R.id.tv_search);
        // Robolectric does not start the activity that Home asked for, so the recorded intent is
        // built here by hand; setup runs it through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(SearchGoodsActivity.class, nextStarted(main)).setup();
        search = controller.get();
        settle();
    }

    /** 返回, then the host ends the screen. */
    private void closeSearch() {
        click(search, R.id.iv_back);
        assertTrue(search.isFinishing());
        // isFinishing only marks the activity, so the controller takes it through the rest of its
        // lifecycle before the next openSearch builds a new one.
        controller.pause().stop().destroy();
    }

    private void searchByKeyboard(String keyword) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(keyword);
        // Sends the keyboard's search action the way the input method would. This is the second
        // way to submit, besides the R.id.search button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private PullToRefreshListView results() {
        return search.findViewById(R.id.main_list);
    }

    /** The keywords the history list holds. */
    private List<String> history() {
        // Only String items are collected, so any item of another type in the adapter is not
        // counted as a keyword.
        ListAdapter rows = ((PullToRefreshListView) search.findViewById(R.id.list_history)).getRefreshableView().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof String) {
                out.add((String) rows.getItem(i));
            }
        }
        return out;
    }

    @Test
    public void hotTagsComeFromTheServerAndATagSearchesIt() {
        // Two goods, and only the first has 钻石 in its name, so a search for the 钻石 tag must list
        // exactly one row.
        sell(new String[]{"钻石戒指", "一克拉", "15000", "201", "3"}, new String[]{"足金项链", "足金", "2800", "1", "1"});
        openSearch();
        assertEquals("热搜", text(search, R.id.tv_hot));
        assertEquals(Arrays.asList("黄金", "铂金", "钻石", "耳钉", "对戒"), texts(search.findViewById(R.id.ll_parent)));
        click(shownText(search.findViewById(R.id.ll_parent), "钻石"));
        waitFor("goods of 钻石", () -> goodsNames(results()).equals(Arrays.asList("钻石戒指")));
        // A tag search hides the hot-tag panel as well as filling the list.
        assertEquals(View.GONE, search.findViewById(R.id.ll_hot).getVisibility());
    }

    @Test
    public void keywordSearchListsMatchingGoodsPaged() {
        sellMany("金手镯", 25);
        publishGoods("珍珠耳钉", "淡水珍珠", "300", "401", "5");
        openSearch();
        searchByKeyboard("金手镯");
        // 25 matching goods and a first page of 20 rows; the pull with false must add the
        // remaining 5, which gives 25.
        waitFor("first page", () -> goodsNames(results()).size() == 20);
        pull(results(), false);
        waitFor("second page", () -> goodsNames(results()).size() == 25);

        ((EditText) search.findViewById(R.id.et_search)).setText("珍珠");
        click(search, R.id.search);
        waitFor("goods of 珍珠", () -> goodsNames(results()).equals(Arrays.asList("珍珠耳钉")));
    }

    @Test
    public void afterAFailedSearchAPullSearchesAgain() throws Exception {
        sell(new String[]{"钻石戒指", "一克拉", "15000", "201", "3"});
        openSearch();
        // From here on requests fail. The returned working base URL is kept so that it can be put
        // back after the failure.
        String backend = pointAtClosedPort();
        List<String> sent = finishedRequests();
        searchByKeyboard("钻石");
        // Waits for exactly one finished request, the failed search, before restoring the URL, so
        // the search cannot succeed by reaching the restored server.
        waitFor("the failed search", () -> sent.size() == 1);
        System.setProperty("api.base.url", backend);
        // The pull with true must repeat the keyword that failed, now against the working server.
        pull(results(), true);
        waitFor("goods of 钻石", () -> goodsNames(results()).equals(Arrays.asList("钻石戒指")));
    }

    @Test
    public void eachUserKeepsAndSeesOwnHistoryUntilCleared() {
        login("13800000001");
        openSearch();
        // With no history yet, the clear link is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.tv_clear).getVisibility());
        searchByKeyboard("钻石");
        ((EditText) search.findViewById(R.id.et_search)).setText("黄金");
        click(search, R.id.search);
        closeSearch();
        openSearch();
        // The history survived closing the screen and keeps the order of searching: 钻石 first, then
        // 黄金.
        assertEquals(Arrays.asList("钻石", "黄金"), history());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_clear).getVisibility());
        // a kept keyword searches again
        click(search.findViewById(R.id.list_history).findViewById(R.id.rl_search));
        assertEquals("钻石", text(search, R.id.et_search));
        assertEquals(View.GONE, search.findViewById(R.id.ll_hot).getVisibility());
        closeSearch();

        // The second user sees none of the first user's keywords. After logging back in, the first
        // user gets both keywords again, so the history is kept for each user.
        logout();
        login("13800000002");
        openSearch();
        assertEquals(Collections.emptyList(), history());
        closeSearch();

        logout();
        login("13800000001");
        openSearch();
        assertEquals(Arrays.asList("钻石", "黄金"), history());
        // Clearing hides the link at once, and the empty list is still empty after reopening.
        click(search, R.id.tv_clear);
        assertEquals(View.GONE, search.findViewById(R.id.tv_clear).getVisibility());
        closeSearch();
        openSearch();
        assertEquals(Collections.emptyList(), history());
    }

    @Test
    public void emptyKeywordIsRefusedRepeatsKeptOnceAndAFullHistoryDropsItsOldest() {
        login("13800000001");
        openSearch();
        // An empty keyword is refused: no rows load and the hot panel stays visible.
        searchByKeyboard("");
        settle();
        assertEquals(0, goodsNames(results()).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_hot).getVisibility());

        List<String> keywords = new ArrayList<>();
        // Traced: 词1 to 词11 fill the history with eleven entries. Searching 词5 again adds nothing
        // and keeps its first place. 词12 then drops the oldest entry, 词1, which leaves 词2 to 词12,
        // eleven in all.
        for (int i = 1; i <= 11; i++) {
            keywords.add("词" + i);
            searchByKeyboard("词" + i);
        }
        searchByKeyboard("词5");
        searchByKeyboard("词12");
        closeSearch();
        openSearch();
        keywords.remove(0);
        keywords.add("词12");
        assertEquals(keywords, history());
    }
}
