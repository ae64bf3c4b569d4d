/*
 * Plays both sides of a chat under Robolectric by logging in as SELLER or BUYER in turn. It
 * publishes goods, books them and opens P2pActivity from the goods page, a booking row, the
 * notices list, a notification or the official header row. Incoming messages are made by arrive,
 * which builds a message as the other phone would and delivers it on a separate thread while the
 * recipient is logged in. Assertions read chat rows and conversation rows through the wrapped
 * adapter, and read the photo that Glide was asked to load by reflection on the view's tag. Each
 * chat is destroyed before the next one opens where a later message must count as unread.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.PickImageActivity;
import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.good.GoodReservationActivity;
import brirorio.com.brirorio.activity.good.P2pActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleAppointActivity;
import brirorio.com.brirorio.activity.my.UserNoticeActiviy;
import brirorio.com.brirorio.adapter.holder.chat.LeftTextMessageHolder;
import brirorio.com.brirorio.adapter.holder.chat.RightImageMessageHolder;
import brirorio.com.brirorio.adapter.holder.chat.RightTextMessageHolder;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.sdk.ChatHelper;
import media.picker.ImageItem;

/** Chat between buyer and seller: about goods, photos, receiving, notices, the official chat. */
public class P2pActivityTest extends AppTestBase {
    /**
     * Phone numbers of the two test users; the names the tests expect, 用户0011 and 用户0012, end in
     * the same four digits.
     */
    private static final String SELLER = "13800000011";
    private static final String BUYER = "13800000012";

    @Test
    public void buyerAndSellerChatAboutGoods() throws Exception {
        login(BUYER);
        // Both avatars are set before the chat starts, so each side's messages carry its photo
        // URL.
        String buyerPhoto = avatar("buyer");
        logout();
        login(SELLER);
        String sellerPhoto = avatar("seller");
        String goodsId = publishGoods("金镯子", "足金", "1200", "3", "1");
        logout();

        login(BUYER);
        P2pActivity chat = chatFromGoodsPage(goodsId).get();
        assertEquals("用户0011", text(chat, R.id.tv_head_title));
        assertEquals("￥1200", text(chat, R.id.tv1));
        click(chat, R.id.btn_order);
        Intent booking = nextStarted(chat);
        assertEquals(GoodReservationActivity.class.getName(), booking.getComponent().getClassName());
        assertEquals(goodsId, ((Goods) booking.getSerializableExtra("goods")).goods_id);
        // An empty message sends nothing: the chat stays without rows.
        say(chat, "");
        assertEquals(0, rows(chat).getCount());
        say(chat, "还在吗");
        assertRow(chat, 0, RightTextMessageHolder.class, "还在吗", buyerPhoto);
        logout();

        login(SELLER);
        UserNoticeActiviy notices = openNotices();
        // The seller's notices list has one conversation with the buyer: its last text, an unread
        // count of 1 and the buyer's photo.
        assertConversation(notices, "用户0012", "还在吗", "1", buyerPhoto);
        click(row(notices, 0).findViewById(R.id.rl_item));
        P2pActivity answer = open(nextStarted(notices));
        assertEquals("用户0012", text(answer, R.id.tv_head_title));
        assertRow(answer, 0, LeftTextMessageHolder.class, "还在吗", buyerPhoto);
        // Opening the chat marks it read, so a freshly opened notices list hides the unread badge.
        assertEquals(View.GONE, row(openNotices(), 0).findViewById(R.id.tv_unread).getVisibility());
        say(answer, "在的");
        assertRow(answer, 1, RightTextMessageHolder.class, "在的", sellerPhoto);
        logout();

        // the answer carries the seller's name and photo, not those of the user before
        login(BUYER);
        // The reply is listed under the seller's name and photo, with its own unread count.
        assertConversation(openNotices(), "用户0011", "在的", "1", sellerPhoto);
        chat = chatFromGoodsPage(goodsId).get();
        assertRow(chat, 1, LeftTextMessageHolder.class, "在的", sellerPhoto);
    }

    @Test
    public void photosAndBookingFromABookingRowByGoodsId() throws Exception {
        // Mounted external storage with free space registered, as needed for the camera and
        // gallery paths below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        String seller = login(SELLER);
        String goodsId = publishGoods("金镯子", "足金", "1200", "3", "1");
        logout();
        String buyer = login(BUYER);
        // The booking id lets the buyer open the booking details by type 4 and contact the seller
        // from there.
        String gaId = book(goodsId, seller);
        GoodsSaleAppointActivity list = bookingList(4, gaId);
        click(row(list, 0).findViewById(R.id.ll_contact));
        P2pActivity chat = open(nextStarted(list));
        waitFor("goods", () -> text(chat, R.id.tv1).equals("￥1200"));
        assertEquals("用户0011", text(chat, R.id.tv_head_title));
        click(chat, R.id.btn_order);
        assertEquals(goodsId, ((Goods) nextStarted(chat).getSerializableExtra("goods")).goods_id);

        // from the gallery, through PickImageActivity
        click(chat, R.id.iv_get_photo);
        // Menu item 1 is the gallery, which goes through PickImageActivity.
        shadowOf(dialogList()).performItemClick(1);
        Intent pick = nextStarted(chat);
        // PickImageActivity is built from the captured intent so that its result can be produced
        // and forwarded by hand.
        PickImageActivity picker = Robolectric.buildActivity(PickImageActivity.class, pick).setup().get();
        ImageItem item = new ImageItem();
        item.setAbsolutePath(photo().getPath());
        item.setChoose(true);
        ArrayList<ImageItem> chosen = new ArrayList<>();
        chosen.add(item);
        // Answers the picker that PickImageActivity started with a one-item image_list, as the
        // picker screen would.
        shadowOf(picker).receiveResult(nextStarted(picker), Activity.RESULT_OK, new Intent().putExtra("image_list", chosen));
        // Forwards PickImageActivity's own result code and intent to the chat that started it.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The sent image is a right-hand image row; its person image is loaded with an empty
        // model.
        assertRow(chat, 0, RightImageMessageHolder.class, null, "");
        assertEquals("file://" + item.getAbsolutePath(), glideModel(row(chat, 0).findViewById(R.id.iv_message)));

        // from the camera, which writes to the file it is given
        click(chat, R.id.iv_get_photo);
        shadowOf(dialogList()).performItemClick(0);
        Intent camera = nextStarted(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the photo to the EXTRA_OUTPUT path the chat chose, as a camera would, before
        // returning RESULT_OK with no data.
        Files.copy(photo().toPath(), new File(shot.getPath()).toPath());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertRow(chat, 1, RightImageMessageHolder.class, null, "");
        assertEquals("file://" + shot.getPath(), glideModel(row(chat, 1).findViewById(R.id.iv_message)));
        // a camera that answers with an empty intent has written the file too (a later file name)
        settle();
        click(chat, R.id.iv_get_photo);
        shadowOf(dialogList()).performItemClick(0);
        camera = nextStarted(chat);
        shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(photo().toPath(), new File(shot.getPath()).toPath());
        // This time the result carries an empty Intent instead of null, and the chat must still
        // use the file it named.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertRow(chat, 2, RightImageMessageHolder.class, null, "");
        assertEquals("file://" + shot.getPath(), glideModel(row(chat, 2).findViewById(R.id.iv_message)));

        // the chat opened by goods id hears the seller once the goods are in
        arrive(seller, "用户0011", buyer, "收到");
        assertRow(chat, 3, LeftTextMessageHolder.class, "收到", "");
    }

    @Test
    public void receivedMessagesShowInChatListAndNotification() throws Exception {
        String seller = login(SELLER);
        String goodsId = publishGoods("金镯子", "足金", "1200", "3", "1");
        logout();
        String buyer = login(BUYER);
        // The controller is kept so the chat can be paused and destroyed, after which new messages
        // count as unread.
        ActivityController<P2pActivity> chat = chatFromGoodsPage(goodsId);
        arrive(seller, "用户0011", buyer, "在的");
        assertRow(chat.get(), 0, LeftTextMessageHolder.class, "在的", "");
        // read at once, and no notice for the chat that is open
        assertEquals(0, notifications().getActiveNotifications().length);
        chat.pause().stop().destroy();

        UserNoticeActiviy notices = openNotices();
        // The message already read in the open chat leaves no unread badge, which null asks of
        // assertConversation.
        assertConversation(notices, "用户0011", "在的", null, "");
        arrive(seller, "用户0011", buyer, "还要吗");
        assertConversation(notices, "用户0011", "还要吗", "1", "");
        // The message that arrived with no chat open raises a notification titled with the
        // sender's name.
        Notification notice = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("用户0011", shadowOf(notice).getContentTitle());
        assertEquals("还要吗", shadowOf(notice).getContentText());

        Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
        // The notification's intent opens MainActivity with KEY_NOTIFY_TO 1, and MainActivity goes
        // on to start the chat.
        assertEquals(1, tapped.getIntExtra("KEY_NOTIFY_TO", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        P2pActivity again = open(nextStarted(main));
        assertEquals("用户0011", text(again, R.id.tv_head_title));
        // The reopened chat holds both earlier messages from the seller.
        assertEquals(2, rows(again).getCount());
        say(again, "要");
        // The reply is the third stored message with the seller, and its recipient is the seller's
        // number after the czj prefix.
        EMMessage sent = ChatHelper.getInstance().loadMessages(seller).get(2);
        assertEquals("czj" + seller, sent.getTo());
    }

    @Test
    public void officialRowOpensTheOfficialChat() throws Exception {
        String me = login(BUYER);
        UserNoticeActiviy notices = openNotices();
        ListView list = listView(notices);
        View official = null;
        // Header rows are not in the wrapped adapter, so each header view is built with getView
        // and searched for the official title.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            TextView title = header.findViewById(R.id.tv_title);
            if (title != null && "示例商城".equals(title.getText().toString())) {
                official = header;
            }
        }
        click(official.findViewById(R.id.rl_item));
        P2pActivity chat = open(nextStarted(notices));
        assertEquals("示例商城", text(chat, R.id.tv_head_title));
        // The official chat hides the booking area, rl_appoint.
        assertEquals(View.GONE, chat.findViewById(R.id.rl_appoint).getVisibility());
        arrive("2", "示例商城", me, "欢迎光临");
        assertRow(chat, 0, LeftTextMessageHolder.class, "欢迎光临", "");
        say(chat, "你好");
        assertRow(chat, 1, RightTextMessageHolder.class, "你好", "");
        // The reply is addressed to czj2, the chat id of the official sender 2.
        assertEquals("czj2", ChatHelper.getInstance().loadMessages("2").get(1).getTo());
        // the official chat is the header row's, not the list's
        assertEquals(0, rows(notices).getCount());
    }

    @Test
    public void sellerChatsFromABookingWithTheBuyer() throws Exception {
        String seller = login(SELLER);
        String goodsId = publishGoods("金镯子", "足金", "1200", "3", "1");
        logout();
        login(BUYER);
        book(goodsId, seller);
        logout();

        login(SELLER);
        // The seller opens the booking details by goods id, type 5, and contacts the buyer from
        // its single row.
        GoodsSaleAppointActivity list = bookingList(5, goodsId);
        click(row(list, 0).findViewById(R.id.ll_contact));
        ActivityController<P2pActivity> chat = Robolectric.buildActivity(P2pActivity.class, nextStarted(list)).setup();
        assertEquals("用户0012", text(chat.get(), R.id.tv_head_title));
        assertEquals("￥1200", text(chat.get(), R.id.tv1));
        // The seller's chat has no order button, unlike the buyer's.
        assertEquals(View.GONE, chat.get().findViewById(R.id.btn_order).getVisibility());
        say(chat.get(), "可以来看");
        chat.pause().stop().destroy();

        // now from the first message, which the seller sent: still the chat with the buyer
        click(row(list, 0).findViewById(R.id.ll_contact));
        P2pActivity again = open(nextStarted(list));
        assertEquals("用户0012", text(again, R.id.tv_head_title));
        assertRow(again, 0, RightTextMessageHolder.class, "可以来看", "");
        say(again, "几点到");
        logout();

        login(BUYER);
        // Both seller messages are unread on the buyer's side, so the badge shows 2.
        assertConversation(openNotices(), "用户0011", "几点到", "2", "");
    }

    // ---- helpers ----

    /** A message from another phone: made as its sender would, heard on the SDK's own thread. */
    private void arrive(String from, String fromName, String to, String text) throws Exception {
        // The message is built while logged in as the sender, and its attributes name the sender
        // as from and fromName and the recipient as to.
        ChatHelper.getInstance().login(from, false);
        final EMMessage message = ChatHelper.getInstance().createTextMessage(to, text);
        ChatHelper.getInstance().setUserAttributes(message, from, fromName, "", to, "", "", "", "");
        // The recipient is logged in again before sending, so delivery reaches the user the test
        // is acting as.
        ChatHelper.getInstance().login(to, false);
        // Sending runs on its own thread, joined before settle, so listeners run off the main
        // thread as the SDK's would and then the UI catches up.
        Thread sdk = new Thread(() -> ChatHelper.getInstance().sendMessage(message));
        sdk.start();
        sdk.join();
        settle();
    }

    private ActivityController<P2pActivity> chatFromGoodsPage(String goodsId) {
        GoodDetailActivity detail = open(new Intent(context(), GoodDetailActivity.class).putExtra("goods_id", goodsId));
        // The goods page is ready once its price line shows the ￥ sign; only then is the contact
        // button tapped.
        waitFor("goods page", () -> text(detail, R.id.tv4).startsWith("￥"));
        click(detail, R.id.ll_contact);
        // Returns the set-up controller so callers can later destroy the chat.
        return Robolectric.buildActivity(P2pActivity.class, nextStarted(detail)).setup();
    }

    private UserNoticeActiviy openNotices() {
        // A fresh MainActivity each call, so the notices list is loaded anew and shows current
        // unread state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.rl_page4);
        click(main, R.id.tv_my_notice);
        return open(nextStarted(main));
    }

    private void say(P2pActivity chat, String text) {
        ((TextView) chat.findViewById(R.id.editTextMessage)).setText(text);
        click(chat, R.id.tv_send_message);
    }

    private void assertConversation(Activity notices, String title, String content, String unread, String photo) {
        // There must be exactly one conversation. A null unread means the badge is hidden, and an
        // empty photo skips the photo check.
        assertEquals(1, rows(notices).getCount());
        View row = row(notices, 0);
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        TextView badge = row.findViewById(R.id.tv_unread);
        assertEquals(unread == null ? View.GONE : View.VISIBLE, badge.getVisibility());
        if (unread != null) {
            assertEquals(unread, badge.getText().toString());
        }
        if (!photo.isEmpty()) {
            assertEquals(photo, glideModel(row.findViewById(R.id.iv_user_img)));
        }
    }

    private void assertRow(Activity chat, int i, Class<?> holder, String text, String photo) {
        assertTrue(rows(chat).getCount() > i);
        View row = row(chat, i);
        // The row's tag is its view holder, so the holder class tells left from right and text
        // from image.
        assertEquals(holder, row.getTag().getClass());
        if (text != null) {
            assertEquals(text, ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        }
        // The model goes through String.valueOf, so an empty-string model matches "" and a null
        // model would have to match "null".
        assertEquals(photo, String.valueOf(glideModel(row.findViewById(R.id.iv_person))));
    }

    private static ListView listView(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.main_list)).getRefreshableView();
    }

    /** The list's own rows, without its headers. */
    private static ListAdapter rows(Activity activity) {
        // Unwraps the HeaderViewListAdapter, so index 0 is the first real row and headers such as
        // the official chat are left out.
        return ((HeaderViewListAdapter) listView(activity).getAdapter()).getWrappedAdapter();
    }

    private static View row(Activity activity, int i) {
        // Builds a fresh view for item i with no view to reuse, rather than the row on screen.
        return rows(activity).getView(i, null, listView(activity));
    }

    /** What Glide was asked to load into the view. */
    private static Object glideModel(ImageView view) {
        try {
            // Takes the view's tag as the Glide request and reads its private model field; any
            // reflection failure fails the test as a RuntimeException.
            Object request = view.getTag();
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The booking details as the buyer (4, by booking id) or the seller (5, by goods id) sees them. */
    private GoodsSaleAppointActivity bookingList(int type, String id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts the booking details from a fresh MainActivity and waits until the single booking
        // row has loaded.
        GoodsSaleAppointActivity.start(main, type, id, "");
        GoodsSaleAppointActivity list = open(nextStarted(main));
        waitFor("booking row", () -> rows(list).getCount() == 1);
        return list;
    }

    private static File photo() throws Exception {
        // Each call makes a new temp file with the same fixed bytes, so every sent photo has its
        // own path.
        File photo = File.createTempFile("chat", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        return photo;
    }

    private NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Gives the logged-in user a photo; it is the user's from the next login on. */
    private String avatar(String name) {
        // The photo URL is a path on the test server; editAvatar stores it through call and the
        // URL is returned for later comparison.
        String url = "http://localhost:" + server.getPort() + "/files/" + name + ".jpg";
        call(sink -> UserDataManager.getInstance().editAvatar(sink, url));
        return url;
    }
}
