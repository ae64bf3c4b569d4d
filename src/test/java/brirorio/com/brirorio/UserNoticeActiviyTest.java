/*
 * Checks a seller's notice screen. One user publishes goods, a second user comments on them and
 * likes them through the data managers, and the seller then sees an unread count and the latest
 * line for each kind. The seller opens both lists and follows a comment to its goods. Users are
 * swapped by logout and login, because each call acts as whoever is logged in. The last part adds
 * a second comment and checks that a pull-down reloads the first page in place of the rows shown.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.my.UserNoticeActiviy;
import brirorio.com.brirorio.activity.my.UserNoticeSituatioActiviy;
import brirorio.com.brirorio.data.GoodsDataManager;

/** 我的信息: the comment and like rows with their counts, and their lists (types 15 and 16). */
public class UserNoticeActiviyTest extends MyAreaTestBase {

    /**
     * Runs addComment as the user logged in now and returns what call gives back.
     */
    private String comment(String goodsId, String content) {
        return call(s -> GoodsDataManager.getInstance().addComment(s, goodsId, content, null, null));
    }

    @Test
    public void countsAndListsOfCommentsAndLikes() {
        login("13800000071");
        String goodsId = publishGoods("铂金项链", "PT990", "1800", "1", "2");
        logout();
        login("13800000072");
        comment(goodsId, "还能便宜吗");
        call(s -> GoodsDataManager.getInstance().addFavorite(s, goodsId));
        logout();
        login("13800000071");

        Activity notices = open(new Intent(context(), UserNoticeActiviy.class));
        View comments = row(notices, -3);
        View likes = row(notices, -2);
        // The counts arrive asynchronously. Once the comment count reads 1 the summary has been
        // shown, so the other fields are read without waiting again.
        waitFor("counts", () -> text(comments, R.id.tv_unread).equals("1"));
        // 用户0072 is 用户 plus the last four digits of 13800000072, the commenter's number.
        assertEquals("用户0072:还能便宜吗", text(comments, R.id.tv_content));
        assertEquals("1", text(likes, R.id.tv_unread));
        assertEquals("用户0072赞了您的宝贝", text(likes, R.id.tv_content));

        click(likes.findViewById(R.id.rl_item));
        // Tapping the row hides its unread badge at once, before the list screen is opened.
        assertEquals(View.GONE, likes.findViewById(R.id.tv_unread).getVisibility());
        Activity likeList = open(nextStarted(notices));
        assertEquals("收到的赞", text(likeList, R.id.tv_head_title));
        View like = row(likeList, 0);
        assertEquals("用户0072", text(like, R.id.user_nicename));
        assertEquals("赞了您的宝贝", text(like, R.id.tv_content));

        click(comments.findViewById(R.id.rl_item));
        Intent started = nextStarted(notices);
        assertEquals(UserNoticeSituatioActiviy.class.getName(), started.getComponent().getClassName());
        // The list screen learns which kind to show only from this extra; a missing extra would
        // read as 0.
        assertEquals(15, started.getIntExtra("goods_list_type", 0));
        Activity commentList = open(started);
        View first = row(commentList, 0);
        assertEquals("用户0072", text(first, R.id.user_nicename));
        assertEquals("还能便宜吗", text(first, R.id.tv_content));
        click(first.findViewById(R.id.rl_item));
        Intent goods = nextStarted(commentList);
        assertEquals(GoodDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(goodsId, goods.getStringExtra("goods_id"));

        // a pull-down loads page 1 again in place of the rows shown, and the spinner stops
        logout();
        login("13800000072");
        comment(goodsId, "明天可以看货吗");
        logout();
        login("13800000071");
        PullToRefreshListView pull = commentList.findViewById(R.id.main_list);
        pullDown(commentList);
        // The spinner shows as soon as the pull is made. The wait below needs both the new row and
        // the stopped spinner, so it cannot pass on the old rows.
        assertTrue(pull.isRefreshing());
        waitFor("refreshed", () -> rows(commentList) == 2 && !pull.isRefreshing());
        assertEquals("明天可以看货吗", text(row(commentList, 0), R.id.tv_content));
        pullDown(commentList);
        waitFor("refreshed again", () -> !pull.isRefreshing());
        // A second pull with nothing new still stops the spinner and leaves 2 rows. If page 1 were
        // appended instead of replacing the rows, there would be 4.
        assertEquals(2, rows(commentList));
    }
}
