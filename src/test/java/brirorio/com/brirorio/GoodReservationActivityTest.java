/*
 * Tests the booking screen end to end against the test server. A seller publishes goods under one
 * login, and a buyer then opens the screen through the same static entry points the app uses. The
 * test drives the date, time and handover-point pickers, then confirms through the alert dialog.
 * It reads the stored booking back through the data manager to check that what the screen showed
 * is what the server received. Every booking test relies on the login switch in goodsOnSale, so
 * the booking is always made by a different user than the seller.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import brirorio.com.brirorio.activity.good.GoodChooseAdressActivity;
import brirorio.com.brirorio.activity.good.GoodReservationActivity;
import brirorio.com.brirorio.community.GroupActivity;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.GoodsResponse;
import brirorio.com.brirorio.model.response.ItemListResponse;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util2.DateUtil;
import brirorio.com.brirorio.util2.GsonUtil;

/** Booking a meeting: date, time and handover point, sent as a new booking or as a change. */
public class GoodReservationActivityTest extends AppTestBase {

    private Goods goods(String id) {
        // Goes through the data manager as the current login and parses the whole reply, so the
        // Goods returned is the server's copy with seller_id filled in.
        return GsonUtil.getInstance().fromJson(call(s -> GoodsDataManager.getInstance().getGoodsDetail(s, id)),
                GoodsResponse.class).data;
    }

    /** The logged-in user's bookings as the server holds them. */
    private List<GroupActivity> myBookings() {
        // Only the first page of up to 20 is read, which covers every test here since each makes
        // at most two bookings.
        return GsonUtil.getInstance().fromJson(call(s -> GoodsDataManager.getInstance().getMyAppointments(s, 1, 20)),
                ItemListResponse.class).data;
    }

    /** A seller's goods in Hangzhou and a buyer logged in. */
    private String goodsOnSale(String gcId) {
        // The seller publishes under its own login and is logged out before the buyer logs in.
        login("13800000001");
        String id = publishGoods("金项链", "足金", "1200", gcId, "1");
        logout();
        login("13800000002");
        return id;
    }

    private GoodReservationActivity openBooking(Goods goods, GroupActivity booking) {
        // A plain, fully set-up Activity stands in as the caller, so the intent that start or
        // startModify fires is recorded on it and can be taken back with nextStarted.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null booking means a new booking on the goods; otherwise the modify entry point is
        // used and goods is ignored.
        if (booking == null) {
            GoodReservationActivity.start(host, goods);
        } else {
            GoodReservationActivity.startModify(host, booking);
        }
        return open(nextStarted(host));
    }

    private void pickTime(Activity booking, int hour, int minute) {
        click(booking, R.id.rl_time);
        // The time row opens a TimePickerDialog, which is taken as the most recent dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void confirm(Activity booking) {
        click(booking, R.id.tv_order);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirming button sits on the negative slot, so the label is checked first to make
        // sure the click below confirms and does not cancel.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void bookingSendsTheChosenDateTimeAndHandoverPoint() {
        GoodReservationActivity booking = openBooking(goods(goodsOnSale("1")), null);
        // Handover points load asynchronously, and the first one fills the address row once they
        // arrive.
        waitFor("handover points", () -> text(booking, R.id.tv_address).startsWith("官方指定交割点1:"));

        click(booking, R.id.rl_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Ten days in milliseconds: 10 * 24 * 3600 * 1000 = 864,000,000; the L keeps the product
        // in long arithmetic.
        long tenDays = 10 * 24 * 3600 * 1000L;
        // The picker's upper bound is checked against now plus ten days, allowing one minute
        // (60000 ms) of drift between its setup and this line.
        assertEquals(System.currentTimeMillis() + tenDays, datePicker.getDatePicker().getMaxDate(), 60000);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(datePicker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Calendar.MONTH counts from zero, hence the +1, and nothing is zero-padded, so
        // single-digit months and days appear as one digit, matching what the screen shows.
        String date = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        assertEquals(date, text(booking, R.id.tv_date));
        pickTime(booking, 10, 50);
        // The chosen 10:50 is shown as 10:45, so the screen drops the minutes to the quarter hour
        // below.
        assertEquals("10:45", text(booking, R.id.tv_time));

        click(booking, R.id.rl_address);
        // The chooser is started for a result, so the intent is taken from the result-request
        // queue rather than the plain start queue.
        Intent choose = shadowOf(booking).getNextStartedActivityForResult().intent;
        GoodChooseAdressActivity chooser = open(choose);
        List<View> points = GoodDetailActivityTest.rows((PullToRefreshListView) chooser.findViewById(R.id.ptr_lv));
        assertEquals(3, points.size());
        // The second of the three points is picked; the chooser finishes at once and leaves its
        // result intent behind.
        click(points.get(1).findViewById(R.id.ll_choose));
        assertTrue(chooser.isFinishing());
        // Robolectric does not route results between activities, so the chooser's result is handed
        // to the booking screen by hand.
        shadowOf(booking).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("官方指定交割点2:杭州市拱墅区武林广场1号杭州大厦一楼服务台", text(booking, R.id.tv_address));

        confirm(booking);
        waitFor("booked", booking::isFinishing);
        assertEquals("预约成功！", lastToast());
        GroupActivity held = myBookings().get(0);
        // The second point in the list is stored as address id "5".
        assertEquals("5", held.ga_address_id);
        // ga_start_time is held in seconds, so the local date and quarter-hour time parsed to
        // milliseconds is divided by 1000 before comparing.
        assertEquals(DateUtil.parseMillis(date + " 10:45") / 1000, Long.parseLong(held.ga_start_time));
    }

    @Test
    public void modifyingABookingChangesItsTime() {
        String id = goodsOnSale("2");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // The first ten characters of the formatted date-time are taken as the date part, and
        // 09:30 on that day is converted to seconds for the server.
        String date = DateUtil.formatDateTime(day.getTimeInMillis()).substring(0, 10);
        long at = DateUtil.parseMillis(date + " 09:30") / 1000;
        Goods goods = goods(id);
        // The booking is created directly through the data manager so that the screen under test
        // only has to change it.
        call(s -> GoodsDataManager.getInstance().addAppointment(s, id, goods.seller_id, at, "4"));
        GroupActivity old = myBookings().get(0);

        // No goods are passed: the modify path must fill the date, time and points from the
        // booking alone.
        GoodReservationActivity booking = openBooking(null, old);
        assertEquals(date, text(booking, R.id.tv_date));
        assertEquals("09:30", text(booking, R.id.tv_time));
        waitFor("handover points", () -> text(booking, R.id.tv_address).startsWith("官方指定交割点1:"));
        pickTime(booking, 15, 20);
        confirm(booking);
        waitFor("changed", booking::isFinishing);
        assertEquals("修改预约成功！", lastToast());
        List<GroupActivity> held = myBookings();
        assertEquals(1, held.size());
        // The change keeps the same booking id and count instead of adding a second booking.
        assertEquals(old.ga_id, held.get(0).ga_id);
        // 15:20 was picked and 15:15 was stored, the same quarter-hour drop seen on screen.
        assertEquals(DateUtil.parseMillis(date + " 15:15") / 1000, Long.parseLong(held.get(0).ga_start_time));
    }

    @Test
    public void defaultTimeIsSentAsShownAndAnEarlyTimeOrNoPointIsRefused() {
        login("13800000003");
        CacheSettings.getInstance(context()).setAreaCode("110000"); // a city without handover points
        String far = publishGoods("银手镯", "足银", "300", "3", "1");
        // The area code is set back before goodsOnSale publishes the goods that do have handover
        // points.
        CacheSettings.getInstance(context()).setAreaCode("330001");
        logout();
        GoodReservationActivity booking = openBooking(goods(goodsOnSale("1")), null);
        waitFor("handover points", () -> text(booking, R.id.tv_address).startsWith("官方指定交割点1:"));
        String shown = text(booking, R.id.tv_date) + " " + text(booking, R.id.tv_time);
        pickTime(booking, 0, 0); // on the shown date, earlier than half an hour from now
        assertEquals("预约时间不能早于现在之后半小时哦！", lastToast());
        // The refused pick leaves both the date and the time exactly as they were shown.
        assertEquals(shown, text(booking, R.id.tv_date) + " " + text(booking, R.id.tv_time));
        confirm(booking);
        waitFor("booked", booking::isFinishing);
        // With no date or time chosen, the shown defaults are what the server stores.
        assertEquals(DateUtil.parseMillis(shown) / 1000, Long.parseLong(myBookings().get(0).ga_start_time));

        GoodReservationActivity none = openBooking(goods(far), null);
        // Pending work is allowed to finish before the address row is read, since no point will
        // ever arrive to wait for.
        settle();
        assertEquals("请选择交割地点", text(none, R.id.tv_address));
        confirm(none);
        settle();
        // With no handover point the confirm goes nowhere, the screen stays open, and the one
        // earlier booking is still the only one.
        assertTrue(!none.isFinishing());
        assertEquals(1, myBookings().size());
    }
}
