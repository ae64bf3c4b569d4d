/*
 * Tests LoginActivity against the test server. A code is requested and typed in, login is clicked,
 * and the test then checks what was stored in CacheSettings, AppManager and the chat client, and
 * that the next request is signed with the new session. Empty fields, a short number and a wrong
 * code must each be refused with a toast. A session the server ended makes a later screen's
 * request clear everything and open login again.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.good.GoodChooseCatActivity;
import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.model.entry.EntryHeader;
import brirorio.com.brirorio.util.cache.CacheSettings;

/** Logging in with a phone number and a code, and a session the server ended. */
public class LoginActivityTest extends AppTestBase {

    public static class HeaderSeen {
        int count;

        @Subscribe
        public void onEvent(EntryHeader header) {
            count++;
        }
    }

    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity login, int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    @Test
    public void codeAndLoginStoreTheSessionAndCloseTheScreen() {
        HeaderSeen seen = new HeaderSeen();
        EventBus.getDefault().register(seen);
        LoginActivity login = openLogin();
        type(login, R.id.et1, "13800000011");
        click(login, R.id.btn_config);
        waitFor("code sent", () -> "验证码发送成功！".equals(lastToast()));
        // loginCode reads the code the server issued for that number, and returns null when none
        // was requested.
        type(login, R.id.et2, loginCode("13800000011"));
        java.util.List<String> sent = finishedRequests();
        click(login, R.id.btn_login);
        waitFor("login", login::isFinishing);
        // the app's own version (manifest 1.0, code 1), not the system's
        String dologin = sent.stream().filter(url -> url.contains("login/dologin")).findFirst().orElse("");
        assertTrue(dologin, dologin.contains("appversion=1.0_1&"));

        CacheSettings cache = CacheSettings.getInstance(login);
        String uid = cache.getUserId();
        assertFalse(uid.isEmpty());
        assertFalse(cache.getUserToken().isEmpty());
        assertEquals(cache.getUserToken(), AppManager.getInstance().getUserToken());
        assertEquals("用户0011", AppManager.getInstance().getUserInfo().user_nicename);
        // The chat login uses the user id with a fixed prefix.
        assertEquals("czj" + uid, EMClient.getInstance().getCurrentUser());
        // Exactly one EntryHeader event is expected for one login.
        assertEquals(1, seen.count);
        // the stored session signs the next request: the server knows the user
        String detail = call(sink -> UserDataManager.getInstance().getUserDetail(sink));
        assertTrue(detail, detail.contains("\"uid\":\"" + uid + "\""));
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_config);
        assertEquals("手机号不能为空", lastToast());
        click(login, R.id.btn_login);
        assertEquals("手机号不能为空", lastToast());
        type(login, R.id.et1, "13800000012");
        click(login, R.id.btn_login);
        assertEquals("验证码不能为空", lastToast());
        // Waiting for pending work first makes sure no code request is still on its way before
        // checking that none was made.
        settle();
        assertNull("no code asked for", loginCode("13800000012"));
        type(login, R.id.et1, "1380000");
        click(login, R.id.btn_config);
        waitFor("number refused", () -> "请输入正确的手机号".equals(lastToast()));
        type(login, R.id.et1, "13800000012");

        type(login, R.id.et2, "000000");
        click(login, R.id.btn_login);
        waitFor("refusal", () -> "验证码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        // A refused login leaves no token stored.
        assertEquals("", CacheSettings.getInstance(login).getUserToken());
    }

    @Test
    public void anExpiredLoginClearsTheSessionAndOpensLogin() {
        login("13800000013");
        // the server ends the session (as when the user logs out elsewhere)
        final boolean[] done = new boolean[1];
        UserDataManager.getInstance().logout(new brirorio.com.brirorio.callback.RequestCallback() {
            @Override
            public void onResponse(String tag, int code, Object data) {
                done[0] = true;
            }

            @Override
            public void onFailure(String tag, int code, Object data) {
            }
        });
        waitFor("server logout", () -> done[0]);
        // Earlier started activities are cleared, so the next one read afterwards must come from
        // the expiry handling.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // Opening this screen sends a request with the ended session, and the server's answer
        // shows the expiry toast the test waits for.
        GoodChooseCatActivity cats = Robolectric.buildActivity(GoodChooseCatActivity.class).setup().get();
        waitFor("expired answer", () -> "登录已过期,请重新登录".equals(lastToast()));
        assertEquals("", CacheSettings.getInstance(cats).getUserId());
        assertEquals("", CacheSettings.getInstance(cats).getUserToken());
        assertEquals("", AppManager.getInstance().getUserId());
        Intent started = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
