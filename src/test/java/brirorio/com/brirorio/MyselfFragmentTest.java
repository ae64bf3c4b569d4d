/*
 * Drives MainActivity's fourth tab, rl_page4, under Robolectric. The tests check the name line,
 * which shows 登录/注册 when logged out and the user's name after login. They check which screen and
 * extras each row starts, that leaving login after a cache clear returns to the logged-out view,
 * and that an edited nickname and uploaded avatar survive restartApp. The avatar test follows the
 * picked file through the server: saved user info must point under /files/ on the test server, and
 * the bytes served there must equal the file.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.PickImageActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.activity.my.GoodsPraiseSituatioActivity;
import brirorio.com.brirorio.activity.my.GoodsSaleSituationActivity;
import brirorio.com.brirorio.activity.my.UserNoticeActiviy;
import brirorio.com.brirorio.activity.user.EditUserInfoActivity;
import brirorio.com.brirorio.activity.user.UserSettingActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.response.UserInfo;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.cleanup.CacheCleaner;
import brirorio.com.brirorio.util2.GsonUtil;

/** The My tab: the user or a login prompt, the rows, and the avatar. */
public class MyselfFragmentTest extends AppTestBase {

    /**
     * Builds a fresh MainActivity, settles pending work so the tab's views are filled, then taps
     * the fourth tab; every test starts here.
     */
    private MainActivity openMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.rl_page4);
        return main;
    }

    @Test
    public void loggedOutBuyRowAsksForLogin() {
        MainActivity main = openMyTab();
        // Without a login the name line is the login prompt, and the buy row starts LoginActivity
        // instead of its list.
        assertEquals("登录/注册", text(main, R.id.tv_my_name));
        click(main, R.id.tv_my_buy);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void afterLoginShowsUserAndRowsOpenTheirScreens() {
        MainActivity main = openMyTab();
        login("13800000001");
        settle();
        assertEquals("用户0001", text(main, R.id.tv_my_name));

        // Each of the four rows starts the same GoodsSaleSituationActivity, and its
        // goods_list_type is its index here: buy 0, sales 1, publish 2, appoint 3.
        int[] listRows = {R.id.tv_my_buy, R.id.tv_my_sales, R.id.tv_my_publish, R.id.tv_my_appoint};
        for (int i = 0; i < listRows.length; i++) {
            click(main, listRows[i]);
            Intent started = nextStarted(main);
            assertEquals(GoodsSaleSituationActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(i, started.getIntExtra("goods_list_type", -1));
        }
        click(main, R.id.tv_my_praise);
        Intent praise = nextStarted(main);
        assertEquals(GoodsPraiseSituatioActivity.class.getName(), praise.getComponent().getClassName());
        // The praise row passes extra_type 10 to GoodsPraiseSituatioActivity.
        assertEquals(10, praise.getIntExtra("extra_type", -1));
        click(main, R.id.tv_my_notice);
        assertEquals(UserNoticeActiviy.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.tv_my_setting);
        assertEquals(UserSettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.rl_my_user);
        assertEquals(EditUserInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void backingOutOfLoginAfterLogoutShowsLoggedOut() {
        MainActivity main = openMyTab();
        login("13800000002");
        settle();
        // Clearing every cache logs the user out on the device. A LoginActivity opened with
        // extra_quit is then left by back, and the My tab must fall back to the logged-out prompt.
        CacheCleaner.clearAllCaches(main);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class,
                new Intent(main, LoginActivity.class).putExtra("extra_quit", true)).setup().get();
        again.onBackPressed();
        settle();
        assertEquals("登录/注册", text(main, R.id.tv_my_name));
    }

    @Test
    public void editedNameAndUploadedAvatarOutlastARestart() throws Exception {
        MainActivity main = openMyTab();
        login("13800000003");
        settle();
        click(main, R.id.rl_my_user);
        Activity edit = open(nextStarted(main));
        // The profile screen loads the user's name before the field can be edited; the test user
        // for 13800000003 is named 用户0003.
        waitFor("profile", () -> text(edit, R.id.et1).equals("用户0003"));
        ((TextView) edit.findViewById(R.id.et1)).setText("小金");
        click(edit, R.id.btn_save);
        waitFor("My tab", () -> text(main, R.id.tv_my_name).equals("小金"));

        click(main, R.id.iv_my_avatar);
        ListView choices = dialogList();
        shadowOf(choices).performItemClick(1); // 从相册选择
        Intent pick = nextStarted(main);
        assertEquals(PickImageActivity.class.getName(), pick.getComponent().getClassName());
        // ImageIO writes a real 8×8 JPEG, so the uploaded file is a decodable image and its exact
        // bytes can be compared later.
        File photo = File.createTempFile("avatar", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Feeds PickImageActivity's answer back to MainActivity with the file_path extra, as the
        // picker would.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));
        // The upload is done once the cached user info JSON holds a /files/ path on the server.
        waitFor("avatar saved", () -> CacheSettings.getInstance(main).getUserInfoJson().contains("/files/"));

        // After restartApp the name and avatar must come from stored or fetched data, since a
        // fresh MainActivity is built.
        restartApp();
        MainActivity again = openMyTab();
        assertEquals("小金", text(again, R.id.tv_my_name));
        ImageView avatar = again.findViewById(R.id.iv_my_avatar);
        // The avatar is drawn as a RoundedBitmapDrawable once its image has loaded.
        waitFor("avatar shown", () -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("小金", AppManager.getInstance().getNickname()); // the sender's name on chat messages
        UserInfo saved = GsonUtil.getInstance().fromJson(call(s -> UserDataManager.getInstance().getUserDetail(s)), UserInfo.class);
        // The user detail fetched from the server must point at the test server's /files/ path.
        assertTrue(saved.avatar.startsWith("http://localhost:" + server.getPort() + "/files/"));
        // The bytes served at that URL must equal the temp file that was picked, which shows the
        // upload stored it unchanged.
        try (InputStream in = new URL(saved.avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }
}
