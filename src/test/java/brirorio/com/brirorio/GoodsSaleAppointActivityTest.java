/*
 * Tests the booking list on one goods item from both sides. Bookings are made by two buyers
 * through the base class's book helper, switching logins between them, and the seller then opens
 * the list in seller mode to refuse one booking, agree to another and mark it sold. Each action
 * goes through a confirm dialog, and the stored status is read back from the raw JSON of the
 * seller's booking list. The buyer side opens a single booking after the seller's status change
 * and checks its time, place and map link.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import brirorio.com.brirorio.activity.my.GoodsSaleAppointActivity;
import brirorio.com.brirorio.data.GoodsDataManager;

/** Handling the bookings on one goods item as its seller, and one booking as its buyer. */
public class GoodsSaleAppointActivityTest extends MyAreaTestBase {

    /**
     * The "goods_id" extra carries a goods id in the seller mode and a booking id in the buyer
     * mode.
     */
    private Activity openAppoint(int type, String id) {
        return open(new Intent(context(), GoodsSaleAppointActivity.class)
                .putExtra("goods_list_type", type).putExtra("goods_id", id));
    }

    private String bookingsOn(String goodsId) {
        return call(s -> GoodsDataManager.getInstance().getSellerAppointments(s, goodsId, 1, 20));
    }

    @Test
    public void sellerRefusesAgreesAndCompletesAfterConfirming() {
        // login returns the user id, which book needs as the seller of the goods.
        String seller = login("13800000041");
        String goodsId = publishGoods("钻戒", "一克拉", "9000", "2", "3");
        logout();
        login("13800000042");
        book(goodsId, seller);
        logout();
        login("13800000043");
        book(goodsId, seller);
        logout();
        login("13800000041");

        Activity screen = openAppoint(5, goodsId);
        waitFor("count", () -> text(screen, R.id.goods_status).equals("2人预约交易"));
        assertEquals("钻戒", text(screen, R.id.goods_name));
        // Rows come newest first, so the second buyer is row 0.
        View later = row(screen, 0);
        View first = row(screen, 1);
        assertEquals("用户0043", text(later, R.id.user_name));
        assertEquals("用户0042", text(first, R.id.user_name));

        click(later.findViewById(R.id.btn_agree));
        press(DialogInterface.BUTTON_POSITIVE); // 取消
        settle();
        // Splitting on the status text gives one more piece than there are matches, so one less
        // than the piece count is two: both bookings still hold status "10" after the cancel.
        assertEquals(2, bookingsOn(goodsId).split("\"ga_status\":\"10\"").length - 1);

        click(later.findViewById(R.id.btn_refuse));
        press(DialogInterface.BUTTON_NEGATIVE); // 确定
        waitFor("refused", () -> text(later, R.id.btn_refuse).equals("已拒绝"));
        assertEquals(View.GONE, later.findViewById(R.id.btn_agree).getVisibility());
        // A refused row keeps its button only as a label, with no click handler left on it.
        assertTrue(!later.findViewById(R.id.btn_refuse).hasOnClickListeners());
        assertTrue(bookingsOn(goodsId).contains("\"ga_status\":\"40\""));

        click(first.findViewById(R.id.btn_agree));
        press(DialogInterface.BUTTON_NEGATIVE);
        // The sell button appears only after the server has accepted the agree.
        waitFor("agreed", () -> first.findViewById(R.id.btn_sell).getVisibility() == View.VISIBLE);
        assertTrue(bookingsOn(goodsId).contains("\"ga_status\":\"20\""));
        click(first.findViewById(R.id.btn_look_address));
        assertTrue(nextStarted(screen).getData().toString().startsWith("geo:34.2655,117.1863"));

        click(first.findViewById(R.id.btn_sell));
        press(DialogInterface.BUTTON_NEGATIVE);
        // A sold booking is removed from the list, leaving only the refused row.
        waitFor("sold row gone", () -> rows(screen) == 1);
        assertTrue(call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, goodsId))
                .contains("\"goods_status\":\"2\""));

        // opened again, the sold booking is left out
        Activity again = openAppoint(5, goodsId);
        waitFor("rows", () -> rows(again) == 1 && text(row(again, 0), R.id.btn_refuse).equals("已拒绝"));
    }

    @Test
    public void buyerSeesTimePlaceAndNavigates() {
        String seller = login("13800000051");
        String goodsId = publishGoods("黄金耳环", "足金", "700", "4", "1");
        logout();
        login("13800000052");
        String gaId = book(goodsId, seller);
        logout();
        login("13800000051");
        // The status is set to "20" directly as the seller, skipping the seller screen.
        setStatus(gaId, "20");
        logout();
        login("13800000052");

        Activity screen = openAppoint(4, gaId);
        View row = row(screen, 0);
        assertEquals("黄金耳环", text(screen, R.id.goods_name));
        assertEquals("卖家同意", text(screen, R.id.goods_status));
        assertEquals("用户0051", text(row, R.id.user_name));
        // BOOKED_AT is in seconds, so it is multiplied by 1000 before formatting in the default
        // time zone.
        assertEquals("预约时间 ：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(BOOKED_AT * 1000)),
                text(row, R.id.ga_time));
        assertEquals("交割地点 ：徐州市泉山区中山北路2号金鹰国际购物中心一楼服务台", text(row, R.id.ga_address));
        // In buyer mode the agree button serves as the navigate button.
        click(row.findViewById(R.id.btn_agree)); // 导航
        Intent map = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getData().toString().startsWith("geo:34.2655,117.1863"));
        // with no app for map links, the tap opens nothing
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        click(row.findViewById(R.id.btn_agree));
        // The tap records no started activity and the test does not crash, so the screen copes
        // with a map link nothing can open.
        assertEquals(null, nextStarted(screen));
    }
}
