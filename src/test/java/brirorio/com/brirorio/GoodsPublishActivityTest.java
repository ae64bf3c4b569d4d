/*
 * Tests the goods publishing form against the test server: photos taken or picked, the fields and
 * pickers, release, and the later edit of existing goods. Helpers from the base class fill the
 * form and photos, and results are read back through the data manager as JSON. Photo checks
 * download each stored image URL and compare the bytes with the source files. Two tests switch the
 * app to a closed port with pointAtClosedPort and restore the base URL through the "api.base.url"
 * system property, so uploads fail while the form stays open.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brirorio.com.brirorio.activity.good.GoodDetailActivity;
import brirorio.com.brirorio.activity.good.GoodsPublishActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleSituationActivity;
import brirorio.com.brirorio.activity.photo.PhotoViewActivity;
import brirorio.com.brirorio.activity.search.SearchGoodsActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.data.GoodsDataManager;

/** Publishing goods with photos, what the form refuses, and its error paths. */
public class GoodsPublishActivityTest extends PublishTestBase {

    /** One request through the app's data managers as the logged-in user; the reply's JSON. */
    private JsonObject json(Consumer<RequestCallback> request) {
        // The reply text is parsed as a JSON object, so a reply that is not an object fails the
        // test here.
        return JsonParser.parseString(call(request)).getAsJsonObject();
    }

    private JsonArray myGoods() {
        // First page only, up to 20 goods of the current login.
        return json(s -> GoodsDataManager.getInstance().getMyPublished(s, 1, 20)).getAsJsonArray("data");
    }

    /**
     * Downloads each stored image in server order; ISO-8859-1 maps each byte to one char, so the
     * bytes survive as a String that compares exactly.
     */
    private List<String> photosOf(JsonObject goods) throws Exception {
        List<String> photos = new ArrayList<>();
        for (com.google.gson.JsonElement image : goods.getAsJsonArray("goods_img_info")) {
            try (InputStream in = new URL(image.getAsJsonObject().get("goods_img").getAsString()).openStream()) {
                photos.add(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
            }
        }
        return photos;
    }

    private static String bytes(String name) {
        // Uses the same one-byte-per-char decoding as photosOf so the two can be compared with
        // equals.
        return new String(photoBytes(name), java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void goodsWithPhotosArePublishedAndFoundInSearchAndMyList() throws Exception {
        login("13800000021");
        List<File> album = addImages("Camera", 2);
        GoodsPublishActivity publish = openPublish();
        // The city row starts from the cached area.
        assertEquals("杭州", text(publish, R.id.tv2));
        File front = takePhoto(publish, "front");
        pickPhotos(publish, 2);
        // One camera shot and two album picks give three thumbnails.
        assertEquals(3, photosShown(publish));
        // a photo is previewed, and one deleted
        click(photoGrid(publish).getChildAt(1));
        Intent preview = nextStarted(publish);
        assertEquals(PhotoViewActivity.class.getName(), preview.getComponent().getClassName());
        // The position sent to the preview is the tapped cell, index 1.
        assertEquals(1, preview.getIntExtra("current_pos", -1));
        // Previewed paths keep insertion order, camera shot first, each as a file URI.
        assertEquals(Arrays.asList("file://" + front.getPath(), "file://" + album.get(0).getPath(),
                "file://" + album.get(1).getPath()), preview.getStringArrayListExtra("images"));
        // Deleting cell 2 removes the second album photo, so only the camera shot and the first
        // album photo are uploaded.
        click(photoGrid(publish).getChildAt(2).findViewById(R.id.iv_del));
        assertEquals(2, photosShown(publish));
        type(publish, R.id.et1, "足金项链");
        type(publish, R.id.et2, "九成新，附证书");
        enterPrice(publish, "1999.5");
        choose(publish, R.id.rl_cat, "项链");
        choose(publish, R.id.rl_necklace, "黄金");
        assertEquals("1999.5", text(publish, R.id.et_price));
        assertEquals("项链", text(publish, R.id.tv_cat));
        assertEquals("黄金", text(publish, R.id.tv_necklace));

        click(publish, R.id.btn_release);
        waitFor("published", publish::isFinishing);
        assertEquals("宝贝发布成功\n等待系统审核", lastToast());

        JsonObject goods = myGoods().get(0).getAsJsonObject();
        assertEquals("足金项链", goods.get("goods_name").getAsString());
        assertEquals("九成新，附证书", goods.get("goods_desc").getAsString());
        assertEquals("1999.5", goods.get("goods_price").getAsString());
        assertEquals("项链", goods.get("gc_name").getAsString());
        assertEquals("黄金", goods.get("gn_name").getAsString());
        assertEquals("杭州", goods.get("city").getAsString());
        // The stored photos match the source files in the order they were added.
        assertEquals(Arrays.asList(bytes("front"), bytes("Camera0")), photosOf(goods));

        Activity search = open(new Intent(context(), SearchGoodsActivity.class).putExtra("search_content", "项链"));
        waitForRow(search, R.id.main_list, "足金项链");
        Activity mine = open(new Intent(context(), GoodsSaleSituationActivity.class).putExtra("goods_list_type", 2));
        waitForRow(mine, R.id.main_list, "足金项链");
    }

    @Test
    public void missingFieldsAnEmojiAndABadPriceAreRefused() {
        login("13800000022");
        GoodsPublishActivity publish = openPublish();
        // Each release checks fields in a fixed order, title, description, emoji, price and
        // photos, and shows only the first failure, so each step fills one more field.
        click(publish, R.id.btn_release);
        assertEquals("请输入标题", lastToast());
        type(publish, R.id.et1, "金手镯");
        click(publish, R.id.btn_release);
        assertEquals("请描述一下你的宝贝。", lastToast());
        // The added surrogate pair is a character outside the Basic Multilingual Plane, which the
        // form refuses as an emoji.
        type(publish, R.id.et2, "送人\uD83D\uDE00");
        click(publish, R.id.btn_release);
        assertEquals("不支持表情符号", lastToast());
        type(publish, R.id.et2, "成色很好");
        click(publish, R.id.btn_release);
        assertEquals("请输入价格", lastToast());

        // enterPrice returns the price entry screen; a price with two dots is refused and that
        // screen stays open.
        Activity price = enterPrice(publish, "1.2.3");
        assertEquals("请输入正确的价格", lastToast());
        assertFalse(price.isFinishing());
        // A lone dot is not accepted either, and the price screen stays open.
        assertFalse(enterPrice(publish, ".").isFinishing());
        enterPrice(publish, "800");
        click(publish, R.id.btn_release);
        assertEquals("请上传图片", lastToast());
        settle();
        // After every refusal nothing has reached the server.
        assertEquals(0, myGoods().size());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aRefusalAndFailedUploadsLeaveTheFormUsable() throws Exception {
        login("13800000023");
        addImages("Camera", 2);
        GoodsPublishActivity publish = openPublish();
        takePhoto(publish, "front");
        type(publish, R.id.et1, "铂金戒指");
        type(publish, R.id.et2, "PT950");
        enterPrice(publish, "2600");
        // Only the material is chosen; the category is left empty on purpose.
        choose(publish, R.id.rl_necklace, "铂金");
        // no category: the server refuses
        click(publish, R.id.btn_release);
        waitFor("refusal", () -> "请选择分类".equals(lastToast()));
        assertFalse(publish.isFinishing());
        // The progress dialog shown for the release is closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // two more photos are picked while the server can't be reached: their uploads fail
        String base = pointAtClosedPort();
        pickPhotos(publish, 2);
        waitFor("upload failures", () -> "图片上传失败".equals(lastToast()));
        settle();
        System.setProperty("api.base.url", base);
        // Photos whose uploads failed stay in the grid: the earlier shot plus two new ones make
        // three.
        assertEquals(3, photosShown(publish));

        // releasing uploads both again, and the goods go out once every photo has its URL
        choose(publish, R.id.rl_cat, "戒指");
        click(publish, R.id.btn_release);
        waitFor("published", publish::isFinishing);
        JsonObject goods = myGoods().get(0).getAsJsonObject();
        assertEquals("铂金戒指", goods.get("goods_name").getAsString());
        // The retried uploads keep the grid order, so the first photo comes before the two album
        // photos.
        assertEquals(Arrays.asList(bytes("front"), bytes("Camera0"), bytes("Camera1")), photosOf(goods));
    }

    @Test
    public void aCameraBitmapIsKeptAsAFileSoItShowsAndItsFailedUploadIsRetried() throws Exception {
        login("13800000025");
        GoodsPublishActivity publish = openPublish();
        type(publish, R.id.et1, "翡翠吊坠");
        type(publish, R.id.et2, "冰种");
        enterPrice(publish, "8800");
        choose(publish, R.id.rl_cat, "项链");
        choose(publish, R.id.rl_necklace, "翡翠玉石");
        String base = pointAtClosedPort();
        // Returns the capture intent started for the first grid cell.
        Intent capture = tapAdd(publish, 0);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // The camera result carries only a bitmap in the "data" extra, no file; the 8x8 size just
        // keeps it small.
        shadowOf(publish).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitFor("upload failure", () -> "图片上传失败".equals(lastToast()));
        System.setProperty("api.base.url", base);
        click(photoGrid(publish).getChildAt(0));
        // The preview path shows that the bitmap was written to a file, which must be non-empty;
        // the message names the path.
        String previewed = nextStarted(publish).getStringArrayListExtra("images").get(0);
        File saved = new File(previewed.replaceFirst("^file://", ""));
        assertTrue(previewed, saved.length() > 0);

        click(publish, R.id.btn_release);
        waitFor("published", publish::isFinishing);
        // The stored photo must be byte for byte the file the bitmap was saved to, uploaded again
        // once the base URL is back.
        assertEquals(Arrays.asList(new String(java.nio.file.Files.readAllBytes(saved.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1)),
                photosOf(myGoods().get(0).getAsJsonObject()));
    }

    @Test
    public void aTypeRowReusedForATypeWithoutADescriptionShowsNone() {
        login("13800000026");
        GoodsPublishActivity publish = openPublish();
        click(publish, R.id.rl_necklace);
        Activity types = open(nextStarted(publish));
        waitForRow(types, R.id.ptr_lv, "其他");
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) types.findViewById(R.id.ptr_lv)).getRefreshableView();
        // Adapter positions include the list's header views, so the first data row is at the
        // header count.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("足金、千足金", text(row, R.id.gn_desc));
        // a scrolling list hands the row of 黄金 over to 其他
        row = list.getAdapter().getView(list.getHeaderViewsCount() + 5, row, list);
        assertEquals("其他", text(row, R.id.gn_name));
        assertEquals("", text(row, R.id.gn_desc));
    }

    @Test
    public void ownGoodsAreEditedFromMyListAndTheGoodsPageShowsTheChange() throws Exception {
        login("13800000024");
        String id = publishGoods("旧款耳钉", "18K金", "520", "4", "1");
        String oldPhoto = json(s -> GoodsDataManager.getInstance().getGoodsDetail(s, id)).getAsJsonObject("data")
                .getAsJsonArray("goods_img_info").get(0).getAsJsonObject().get("goods_img").getAsString();
        Activity mine = open(new Intent(context(), GoodsSaleSituationActivity.class).putExtra("goods_list_type", 2));
        waitForRow(mine, R.id.main_list, "旧款耳钉");
        click(mine, R.id.rl_trade_other);
        shadowOf(dialogList()).performItemClick(0); // 编辑
        GoodsPublishActivity edit = open(nextStarted(mine));
        // The edit form fills asynchronously; the category text is the last field waited for.
        waitFor("form filled", () -> "耳饰".equals(text(edit, R.id.tv_cat)));
        assertEquals("旧款耳钉", text(edit, R.id.et1));
        assertEquals("18K金", text(edit, R.id.et2));
        assertEquals("520", text(edit, R.id.et_price));
        assertEquals("黄金", text(edit, R.id.tv_necklace));
        // The existing photo is shown from its URL, so the form starts with one photo.
        assertEquals(1, photosShown(edit));

        type(edit, R.id.et1, "新款耳钉");
        takePhoto(edit, "side");
        click(edit, R.id.btn_release);
        waitFor("saved", edit::isFinishing);
        assertEquals("修改成功", lastToast());

        JsonObject goods = json(s -> GoodsDataManager.getInstance().getGoodsDetail(s, id)).getAsJsonObject("data");
        JsonArray images = goods.getAsJsonArray("goods_img_info");
        // The old photo keeps its URL and first place, and the new photo is appended after it.
        assertEquals(oldPhoto, images.get(0).getAsJsonObject().get("goods_img").getAsString());
        try (InputStream in = new URL(images.get(1).getAsJsonObject().get("goods_img").getAsString()).openStream()) {
            assertEquals(bytes("side"), new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
        }
        Activity page = open(new Intent(context(), GoodDetailActivity.class).putExtra("goods_id", id));
        waitFor("goods page", () -> shows(page.getWindow().getDecorView(), "新款耳钉") != null);
        // Editing changed the same goods rather than adding a second entry.
        assertEquals(1, myGoods().size());
    }
}
