/*
 * Exercises the goods page against the local test server: goods are published as one user, then
 * the page is opened by id as another user or logged out, and its fields, photo viewer, comments,
 * likes, share sheet, seller page and rules page are checked. openById is the common entry; it
 * launches the page from a bare host activity and waits until the price is shown, which marks the
 * goods as loaded. The static rows helpers rebuild each list row from the adapter between headers
 * and footers, and comments narrows those rows to comment text. Most taps are checked by reading
 * the next started intent.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.uk.co.senab.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.activity.my.GoodsPraiseSituatioActivity;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;
import brirorio.com.brirorio.activity.user.RuleViewActivty;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.data.UserDataManager;

/** The goods page: the goods, photos, comments, likes, share, the seller's goods and the rules. */
public class GoodDetailActivityTest extends AppTestBase {

    /** Opens the goods page by id, as a notice or a slide does, and waits for the goods. */
    private GoodDetailActivity openById(String id) {
        // A plain activity is the host, so the intent launchById starts can be read back with
        // nextStarted.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoodDetailActivity.launchById(host, id);
        GoodDetailActivity page = open(nextStarted(host));
        // The price appears in tv4 with a leading ￥ once the goods arrive.
        waitFor("goods page", () -> text(page, R.id.tv4).startsWith("￥"));
        return page;
    }

    /** The rows of a screen's list below its headers, as the adapter makes them. */
    static List<View> rows(Activity activity) {
        return rows((PullToRefreshListView) activity.findViewById(R.id.main_list));
    }

    /**
     * Rows are built by the adapter with no view to reuse, so they show the adapter's data, not
     * what is on screen. Positions run from the header count up to the count minus the footers:
     * with 1 header, 2 rows and 1 footer the count is 4 and positions 1 and 2 are returned.
     */
    static List<View> rows(PullToRefreshListView pullList) {
        ListView list = pullList.getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The texts of the comment rows, top first. */
    private List<String> comments(Activity page) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(page)) {
            // Only rows holding rl_comment count, so other kinds of row in the same list are
            // skipped.
            if (row.findViewById(R.id.rl_comment) != null) {
                texts.add(((TextView) row.findViewById(R.id.tv_content)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void goodsPageByIdShowsTheGoodsAndARecommendedRowOpensItsPage() {
        login("13800000001");
        // Two goods by the same seller; after logging out the first is opened with no user.
        String id = publishGoods("足金项链", "足金 10克", "1200", "1", "1");
        publishGoods("钻戒", "一克拉", "5000", "2", "3");
        logout();

        GoodDetailActivity page = openById(id);
        assertEquals("用户0001", text(page, R.id.tv1));
        assertEquals("￥1200", text(page, R.id.tv4));
        assertEquals("足金项链\n足金 10克", text(page, R.id.tv5));
        assertEquals("来自杭州", text(page, R.id.tv6));
        assertEquals("黄金", text(page, R.id.tv7));
        assertEquals("0人点赞", text(page, R.id.tv8));
        // One view is expected from this single open.
        assertEquals("1人浏览", text(page, R.id.tv9));
        assertEquals("热门留言（0)", text(page, R.id.tv10));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv11).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv12).getVisibility());

        // Two rows are awaited and the second holds the recommended pair; the ring can land in
        // either cell, so the left name decides whether rl_goods or rl_goods2 is clicked.
        waitFor("recommended goods", () -> rows(page).size() == 2);
        View pair = rows(page).get(1);
        TextView left = pair.findViewById(R.id.tv_name);
        View ring = "钻戒".equals(left.getText().toString()) ? pair.findViewById(R.id.rl_goods) : pair.findViewById(R.id.rl_goods2);
        click(ring);
        Intent started = nextStarted(page);
        assertEquals(GoodDetailActivity.class.getName(), started.getComponent().getClassName());
        GoodDetailActivity ringPage = open(started);
        assertEquals("￥5000", text(ringPage, R.id.tv4));
        // The ring page's view count is awaited so its own load has finished before its
        // description is read.
        waitFor("ring's page loaded", () -> text(ringPage, R.id.tv9).equals("1人浏览"));
        assertEquals("钻戒\n一克拉", text(ringPage, R.id.tv5));
    }

    /**
     * A down and an up 50 ms apart at the view's centre, with event times from the caller so that
     * two taps can be spaced exactly.
     */
    private static void tap(View view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y, at, at);
        touch(view, MotionEvent.ACTION_UP, x, y, at, at + 50);
    }

    @Test
    public void tappingAPhotoOpensTheViewerThatSwipesZoomsAndClosesOnATap() {
        login("13800000001");
        String base = "http://localhost:" + server.getPort() + "/files/";
        // Three photo URLs on the local server, joined with commas and Base64-encoded, are the
        // pictures argument.
        String pics = Base64.encodeToString((base + "a.jpg," + base + "b.jpg," + base + "c.jpg").getBytes(), Base64.DEFAULT);
        String reply = call(s -> UserDataManager.getInstance().addGoods(s, "珍珠项链", "淡水珍珠", pics,
                "330001", "800", "5", "1", "", null));
        // The regex keeps only the digits of goods_id, quoted or not: a reply containing
        // "goods_id":"57" gives 57.
        String id = reply.replaceAll(".*\"goods_id\"\\s*:\\s*\"?(\\d+).*", "$1");
        GoodDetailActivity page = openById(id);
        // With three photos iv13 is shown and iv14 hidden; the viewer opened from iv12 starts on
        // the second photo, shown as 2 / 3.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv13).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.iv14).getVisibility());

        click(page, R.id.iv12);
        PhotoViewActivity viewer = open(nextStarted(page));
        assertEquals("2 / 3", text(viewer, R.id.tv_index));
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // Dragging from 90% to 10% of the width swipes left, to item 2, the third photo.
        drag(pager, pager.getWidth() * 0.9f, 100, pager.getWidth() * 0.1f, 100);
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 3", text(viewer, R.id.tv_index));

        View third = pager.getChildAt(0); // the pages lie left to right in order; the third is rightmost
        for (int i = 1; i < pager.getChildCount(); i++) {
            third = pager.getChildAt(i).getLeft() > third.getLeft() ? pager.getChildAt(i) : third;
        }
        PhotoView photo = findView(third, PhotoView.class);
        // Two taps 150 ms apart make a double tap that zooms the photo to 1.75; a later single tap
        // then closes the viewer.
        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 150);
        settle();
        assertEquals(1.75f, photo.getScale(), 0.01f);
        assertTrue(!viewer.isFinishing());
        tap(photo, SystemClock.uptimeMillis());
        settle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void loggedOutMessageReplyShareAndContactOpenLogin() {
        login("13800000001");
        String id = publishGoods("金手镯", "古法", "3000", "3", "1");
        call(s -> GoodsDataManager.getInstance().addComment(s, id, "欢迎咨询", "0", "0"));
        logout();
        GoodDetailActivity page = openById(id);
        waitFor("comment", () -> comments(page).size() == 1);
        View comment = rows(page).get(0).findViewById(R.id.rl_comment);
        // Leaving a message, replying to a comment, the header button and contacting the seller
        // each must start the login screen when no one is logged in. The view's text labels a
        // failing tap, and a tap that starts nothing fails with null instead of throwing.
        View[] taps = {page.findViewById(R.id.tv_words), comment, page.findViewById(R.id.iv_head_do),
                page.findViewById(R.id.ll_contact)};
        for (View v : taps) {
            click(v);
            Intent login = nextStarted(page);
            assertEquals(v.toString(), LoginActivity.class.getName(), login == null ? null : login.getComponent().getClassName());
        }
        // None of these taps opens the input bar.
        assertEquals(View.GONE, page.findViewById(R.id.rl_bottom_input).getVisibility());
    }

    @Test
    public void tapsBeforeTheGoodsHaveLoadedOpenNothing() throws Exception {
        login("13800000002");
        String id = publishGoods("金手镯", "古法", "3000", "3", "1");
        // The goods is published while the backend is reachable; the base URL then points at a
        // closed port so the page's load fails, and the returned address is put back after the
        // page has settled.
        String backend = pointAtClosedPort();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GoodDetailActivity.launchById(host, id);
        GoodDetailActivity page = open(nextStarted(host));
        settle();
        System.setProperty("api.base.url", backend);
        // With no goods loaded, the like, contact, rules and message taps must start nothing, keep
        // the input bar hidden and leave the page open.
        for (int button : new int[]{R.id.tv_up, R.id.ll_contact, R.id.ll_rule, R.id.tv_words}) {
            click(page, button);
            assertEquals(null, nextStarted(page));
        }
        assertEquals(View.GONE, page.findViewById(R.id.rl_bottom_input).getVisibility());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void commentsLeaveReplyAndDeleteOwn() {
        login("13800000001");
        String id = publishGoods("金手镯", "古法", "3000", "3", "1");
        call(s -> GoodsDataManager.getInstance().addComment(s, id, "欢迎咨询", "0", "0"));
        logout();
        login("13800000002");
        GoodDetailActivity page = openById(id);
        waitFor("comment", () -> comments(page).equals(Arrays.asList("欢迎咨询")));
        EditText input = page.findViewById(R.id.editTextMessage);

        // Tapping another user's comment opens the input bar as a reply, with a hint naming that
        // comment's author.
        click(rows(page).get(0).findViewById(R.id.rl_comment));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_bottom_input).getVisibility());
        assertEquals("回复@用户0001:", input.getHint().toString());
        input.setText("能便宜点吗");
        click(page, R.id.tv_send_message);
        // Comments come back newest first, so the reply sits above the comment it answers.
        waitFor("reply", () -> comments(page).equals(Arrays.asList("回复@用户0001:能便宜点吗", "欢迎咨询")));

        input.setText("包邮吗");
        click(page, R.id.tv_send_message);
        // A plain message has no reply prefix and goes to the top.
        waitFor("message", () -> comments(page).equals(Arrays.asList("包邮吗", "回复@用户0001:能便宜点吗", "欢迎咨询")));

        // Tapping one's own top comment opens a dialog whose first item deletes it, leaving the
        // two older comments.
        click(rows(page).get(0).findViewById(R.id.rl_comment));
        shadowOf(dialogList()).performItemClick(0);
        waitFor("deleted", () -> comments(page).equals(Arrays.asList("回复@用户0001:能便宜点吗", "欢迎咨询")));
    }

    /**
     * Compound drawables come as left, top, right, bottom, so index 1 is the icon above the like
     * text; its resource id tells which icon is shown.
     */
    private int icon(Activity page) {
        return shadowOf(((TextView) page.findViewById(R.id.tv_up)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    @Test
    public void likeButtonAddsAndRemovesTheLikeOnTheServer() {
        login("13800000001");
        String id = publishGoods("铂金戒指", "PT950", "2000", "2", "2");
        GoodDetailActivity own = openById(id);
        // On the seller's own goods the like and contact controls are hidden.
        assertEquals(View.GONE, own.findViewById(R.id.tv_up).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.ll_contact).getVisibility());
        logout();
        login("13800000002");

        GoodDetailActivity page = openById(id);
        assertEquals("点赞", text(page, R.id.tv_up));
        assertEquals(R.drawable.czj_details_praiseblack, icon(page));
        click(page, R.id.tv_up);
        waitFor("liked", () -> "已点赞".equals(text(page, R.id.tv_up)));
        assertEquals(R.drawable.czj_details_greenpraise, icon(page));

        // Opening the page again reloads from the server, so one like and the liked label show the
        // like was stored.
        GoodDetailActivity again = openById(id);
        assertEquals("1人点赞", text(again, R.id.tv8));
        assertEquals("已点赞", text(again, R.id.tv_up));
        click(again, R.id.tv_up);
        waitFor("unliked", () -> "点赞".equals(text(again, R.id.tv_up)));
        assertEquals(R.drawable.czj_details_praiseblack, icon(again));
        // A fresh open shows the count back at zero after the unlike.
        assertEquals("0人点赞", text(openById(id), R.id.tv8));
    }

    @Test
    public void shareDialogHandsTheGoodsToTheShareSheetAndReportsTheResult() {
        login("13800000001");
        String id = publishGoods("翡翠手镯", "冰种", "9000", "3", "4");
        GoodDetailActivity page = openById(id);
        click(page, R.id.iv_head_do);
        // The share dialog's targets are found by their text inside its decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        for (String platform : new String[]{"微信好友", "QQ 空间", "QQ 好友"}) {
            assertTrue(platform, findText(dialog, platform) != null);
        }
        // Picking a target closes the dialog and starts a chooser for result around an ACTION_SEND
        // whose subject is the goods name and whose text holds the name, the description and a
        // link ending in the goods id.
        click(findText(dialog, "朋友圈"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("翡翠手镯", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("翡翠手镯\n冰种\n") && text.endsWith("goods_id=" + id));
        // Feeding the chooser's result back makes the page toast the outcome for the chosen
        // target: RESULT_OK gives the success text, and a cancel on the second share gives the
        // cancel text.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("WEIXIN_CIRCLE 分享成功啦", lastToast());

        click(page, R.id.iv_head_do);
        click(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ 好友"));
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("QQ 分享取消了", lastToast());
    }

    @Test
    public void sellerAvatarOpensTheSellersHeaderAndGoodsPaged() {
        login("13800000001");
        // Name, sex and description are set before publishing 21 goods, one more than a page; id
        // ends as that of the last one, 金饰21.
        call(s -> UserDataManager.getInstance().editUser(s, "老王", "1", "只卖真金"));
        String id = null;
        for (int i = 1; i <= 21; i++) {
            id = publishGoods("金饰" + i, "足金", "100", "1", "1");
        }
        logout();
        GoodDetailActivity page = openById(id);
        click(page, R.id.iv1);
        Intent started = nextStarted(page);
        assertEquals(GoodsPraiseSituatioActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(11, started.getIntExtra("extra_type", 0));
        GoodsPraiseSituatioActivity seller = open(started);
        waitFor("seller", () -> "老王".equals(text(seller, R.id.tv1)));
        assertEquals("只卖真金", text(seller, R.id.tv2));
        assertEquals("已经卖出0件宝贝", text(seller, R.id.tv3));
        assertEquals(View.VISIBLE, seller.findViewById(R.id.iv2).getVisibility());
        assertEquals(R.drawable.czj_goods_male, shadowOf(((ImageView) seller.findViewById(R.id.iv2)).getDrawable()).getCreatedFromResId());
        // The first page holds 20 goods, newest first, so 金饰21 leads and 金饰1 waits for the second
        // page.
        List<View> goods = rows(seller);
        assertEquals(20, goods.size());
        assertEquals("金饰21", ((TextView) goods.get(0).findViewById(R.id.goods_name)).getText().toString());

        PullToRefreshListView list = seller.findViewById(R.id.main_list);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
        // Scrolling near the end and dragging from 90% up to 10% of the height pulls from the end,
        // which loads the 21st goods after the 20 already shown.
        list.getRefreshableView().setSelection(list.getRefreshableView().getCount() - 2);
        settle();
        drag(list, list.getWidth() / 2f, list.getHeight() * 0.9f, list.getWidth() / 2f, list.getHeight() * 0.1f);
        waitFor("second page", () -> rows(seller).size() == 21);
        assertEquals("金饰1", ((TextView) rows(seller).get(20).findViewById(R.id.goods_name)).getText().toString());
    }

    @Test
    public void rulesPageShowsTheBuyingRulesAndOneButtonPerHandoverPointThatOpensTheMap() {
        login("13800000001");
        String id = publishGoods("K金项链", "18K", "1500", "1", "1");
        logout();
        GoodDetailActivity page = openById(id);
        click(page, R.id.ll_rule);
        RuleViewActivty rules = open(nextStarted(page));
        WebView web = rules.findViewById(R.id.webview);
        // The rules page loads the buying rules from the local server and fills ll_btn with one
        // button per handover point once they arrive, hence the wait for three buttons.
        assertEquals("http://localhost:" + server.getPort() + "/web/rule_buy", shadowOf(web).getLastLoadedUrl());
        LinearLayout buttons = rules.findViewById(R.id.ll_btn);
        waitFor("handover points", () -> buttons.getChildCount() == 3);
        assertEquals("官方指定交割点3:杭州市西湖区文三路259号珠宝检测中心（项链类）", ((Button) buttons.getChildAt(2)).getText().toString());

        click(buttons.getChildAt(2));
        // With no map app installed, a point's button starts a geo: view intent with its
        // coordinates and a query.
        Intent map = nextStarted(rules);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:30.2800,120.1262?q="));

        // Once a map app's package is installed, the button's intent uses that app's own link,
        // still carrying the point's coordinates.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(rules.getPackageManager()).installPackage(amap);
        click(buttons.getChildAt(0));
        String amapUrl = nextStarted(rules).getDataString();
        assertTrue(amapUrl, amapUrl.startsWith("androidamap://viewMap?") && amapUrl.contains("lat=30.2574&lon=120.1640"));
    }
}
