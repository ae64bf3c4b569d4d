/*
 * Checks the goods-list screen in its four kinds, chosen by the goods_list_type extra: bought (0),
 * sold (1), published (2) and bookings (3). Each test first builds server state through several
 * logins: one account publishes goods, others book them, and the seller changes booking statuses.
 * It then opens the lists as the seller or the buyer, asserts the rows, and clicks their buttons.
 * Effects are checked in the intents the screen starts, in the rows that remain, and in fresh
 * server answers fetched through GoodsDataManager.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.good.GoodReservationActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleAppointActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleSituationActivity;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;

/** 我买的, 我卖出的, 我发布的 and 我的预约, as seller and buyer. */
public class GoodsSaleSituationActivityTest extends MyAreaTestBase {

    /**
     * Opens the list of one kind and waits until its load has finished, so callers can read rows
     * at once.
     */
    private Activity openList(int type) {
        Activity a = open(new Intent(context(), GoodsSaleSituationActivity.class).putExtra("goods_list_type", type));
        settle();
        return a;
    }

    @Test
    public void boughtAndSoldListsOpenGoodsChatAndShare() {
        // The seller publishes, two different buyers book the same goods, and the seller then
        // moves the first buyer's booking through two statuses, while the second booking stays as
        // it was.
        String seller = login("13800000011");
        String goodsId = publishGoods("足金项链", "九成新", "1200", "1", "1");
        logout();
        login("13800000012");
        String gaId = book(goodsId, seller);
        logout();
        login("13800000013");
        book(goodsId, seller);
        logout();
        login("13800000011");
        setStatus(gaId, "20");
        setStatus(gaId, "30");

        Activity sold = openList(1);
        View row = row(sold, 0);
        assertEquals("足金项链", text(row, R.id.goods_name));
        assertEquals("交易完成", text(row, R.id.goods_status));
        assertEquals("联系买家", text(row, R.id.tv_contact));
        click(row.findViewById(R.id.tv_contact));
        // Contact opens a chat whose title is the other party's nickname, so the sold row leads to
        // the buyer and the bought row to the seller.
        assertEquals("用户0012", text(open(nextStarted(sold)), R.id.tv_head_title));
        click(row.findViewById(R.id.ll_goods));
        Intent detail = nextStarted(sold);
        assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goodsId, detail.getStringExtra("goods_id"));
        click(row.findViewById(R.id.tv_trade_share));
        // Sharing first shows a bottom sheet as a dialog; picking a target wraps an ACTION_SEND
        // intent in a chooser intent, which is why the send intent is read from EXTRA_INTENT.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(findText(sheet, "微信好友"));
        Intent share = shadowOf(sold).getNextStartedActivityForResult().intent;
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("goods_id=" + goodsId));

        logout();
        login("13800000012");
        Activity bought = openList(0);
        row = row(bought, 0);
        assertEquals("足金项链", text(row, R.id.goods_name));
        assertEquals("联系卖家", text(row, R.id.tv_contact));
        click(row.findViewById(R.id.tv_contact));
        assertEquals("用户0011", text(open(nextStarted(bought)), R.id.tv_head_title));
        // the bought goods leave 我的预约; another buyer's booking there shows them sold
        assertEquals(0, rows(openList(3)));
        logout();
        login("13800000013");
        Activity other = openList(3);
        assertEquals(1, rows(other));
        assertEquals("宝贝已售出", text(row(other, 0), R.id.goods_status));
    }

    @Test
    public void publishedGoodsBumpDeleteAndBookings() {
        String seller = login("13800000021");
        // Two goods are published, and only the first is booked; the newer goods are expected to
        // be listed first (row 0).
        String booked = publishGoods("铂金戒指", "PT950", "800", "2", "2");
        String free = publishGoods("珍珠耳钉", "淡水", "150", "4", "5");
        logout();
        login("13800000022");
        String gaId = book(booked, seller);
        logout();
        login("13800000021");

        Activity pub = openList(2);
        View freeRow = row(pub, 0);
        View bookedRow = row(pub, 1);
        assertEquals("珍珠耳钉", text(freeRow, R.id.goods_name));
        // The status line counts the bookings and how many of them are agreed: here one booking
        // and none agreed.
        assertEquals("1人预约交易 同意0人", text(bookedRow, R.id.goods_status));
        click(bookedRow.findViewById(R.id.tv_trade_appoint));
        Intent appoint = nextStarted(pub);
        assertEquals(GoodsSaleAppointActivity.class.getName(), appoint.getComponent().getClassName());
        // The booking list opened from a published row is type 5, which differs from the type 4
        // used when a buyer views a booking.
        assertEquals(5, appoint.getIntExtra("goods_list_type", 0));
        assertEquals(booked, appoint.getStringExtra("goods_id"));
        // the booked row's view, reused for the goods without bookings, opens no booking list
        View reused = list(pub).getAdapter().getView(list(pub).getHeaderViewsCount(), bookedRow, list(pub));
        assertEquals("珍珠耳钉", text(reused, R.id.goods_name));
        assertTrue(!reused.findViewById(R.id.tv_trade_appoint).hasOnClickListeners());

        click(freeRow.findViewById(R.id.tv_trade_light));
        // The bump goes to the server asynchronously; the label changes only once the answer
        // arrives, and the server detail then holds is_shine 1.
        waitFor("bumped", () -> text(freeRow, R.id.tv_trade_light).equals("已擦亮"));
        assertTrue(call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, free)).contains("\"is_shine\":\"1\""));

        click(freeRow.findViewById(R.id.rl_trade_other));
        // Item 1 of the row's menu is delete; in the confirmation dialog the negative button
        // confirms.
        shadowOf(dialogList()).performItemClick(1); // 删除
        press(DialogInterface.BUTTON_NEGATIVE); // 确定
        // Once the delete is confirmed the row leaves the list, and the server still returns the
        // goods, now marked deleted.
        waitFor("row removed", () -> rows(pub) == 1);
        assertTrue(call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, free)).contains("已删除"));

        // with its booking agreed, the goods can't be deleted
        setStatus(gaId, "20");
        // Once the booking is agreed, delete is refused with a message; after the dialog is
        // dismissed the row and the goods remain.
        Activity again = openList(2);
        View agreed = row(again, 0);
        assertEquals("1人预约交易 同意1人", text(agreed, R.id.goods_status));
        click(agreed.findViewById(R.id.rl_trade_other));
        shadowOf(dialogList()).performItemClick(1);
        assertEquals("该商品已有同意预约，不能进行删除操作。", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(1, rows(again));
        assertTrue(call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, booked)).contains("铂金戒指"));
    }

    @Test
    public void myBookingsChangeCancelViewDelete() {
        String seller = login("13800000031");
        // Three goods, each booked by the same buyer; the seller then gives the second and third
        // bookings different statuses and leaves the first waiting. The bookings list shows the
        // newest first, so row 2 is the waiting one.
        String waiting = publishGoods("黄金手镯", "足金", "3000", "3", "1");
        String agreed = publishGoods("钻石吊坠", "附证书", "5000", "1", "3");
        String refused = publishGoods("翡翠手链", "A货", "900", "3", "4");
        logout();
        login("13800000032");
        String ga1 = book(waiting, seller);
        String ga2 = book(agreed, seller);
        String ga3 = book(refused, seller);
        logout();
        login("13800000031");
        setStatus(ga2, "20");
        setStatus(ga3, "40");
        logout();
        login("13800000032");

        Activity mine = openList(3);
        View row2 = row(mine, 2);
        assertEquals("黄金手镯", text(row2, R.id.goods_name));
        assertEquals("等待卖家同意", text(row2, R.id.goods_status));
        click(row2.findViewById(R.id.tv_contact_right)); // 修改预约
        Intent change = nextStarted(mine);
        assertEquals(GoodReservationActivity.class.getName(), change.getComponent().getClassName());
        // Changing a booking passes the whole booking as a serializable extra together with ismod
        // true, so the reservation screen edits that booking instead of creating a new one.
        assertEquals(ga1, ((GroupActivity) change.getSerializableExtra("goods")).ga_id);
        assertTrue(change.getBooleanExtra("ismod", false));
        click(row2.findViewById(R.id.tv_contact_do)); // 取消预约
        press(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling removes the row from the list in place, leaving 2 rows.
        waitFor("cancelled", () -> rows(mine) == 2);

        View row1 = row(mine, 1);
        assertEquals("卖家同意", text(row1, R.id.goods_status));
        click(row1.findViewById(R.id.tv_contact_do)); // 查看预约
        Intent view = nextStarted(mine);
        assertEquals(GoodsSaleAppointActivity.class.getName(), view.getComponent().getClassName());
        // A buyer viewing an agreed booking opens the booking screen as type 4, with the booking's
        // id in the goods_id extra.
        assertEquals(4, view.getIntExtra("goods_list_type", 0));
        assertEquals(ga2, view.getStringExtra("goods_id"));

        View row0 = row(mine, 0);
        assertEquals("卖家拒绝", text(row0, R.id.goods_status));
        click(row0.findViewById(R.id.tv_contact_right)); // 删除预约
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("deleted", () -> rows(mine) == 1);
        assertEquals("钻石吊坠", text(row(mine, 0), R.id.goods_name));
        // The server's bookings list then holds only the agreed booking: the cancelled one and the
        // deleted refused one are both gone.
        String held = call(s -> GoodsDataManager.getInstance().getMyAppointments(s, 1, 20));
        assertTrue(held, held.contains("\"ga_id\":\"" + ga2 + "\"") && !held.contains("\"ga_id\":\"" + ga1 + "\"")
                && !held.contains("\"ga_id\":\"" + ga3 + "\""));
    }
}
