/*
 * Exercises the settings screen against the test server and local state. It covers the
 * message-alert switch stored in CacheSettings, the cache size read from the app's databases
 * folder and its clearing, the feedback form's refusal of blank text, and logout with its
 * confirmation dialog and the server ending the session. Each test logs in under its own phone
 * number.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

import brirorio.com.brirorio.activity.login.LoginActivity;
import brirorio.com.brirorio.activity.user.UserFeedbackActivity;
import brirorio.com.brirorio.activity.user.UserSettingActivity;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.data.UserDataManager;
import brirorio.com.brirorio.util.cache.CacheSettings;

/** Settings: the switch, the cache, feedback and logout. */
public class UserSettingActivityTest extends MyAreaTestBase {

    private Activity openSettings() {
        return open(new Intent(context(), UserSettingActivity.class));
    }

    @Test
    public void switchStateIsKept() {
        login("13800000091");
        Activity settings = openSettings();
        // The switch starts on, so one tap stores it as off.
        click(settings, R.id.switchview_bind);
        assertFalse(CacheSettings.getInstance(context()).isMessageAlertOn());
        // opened again, the switch is off: a tap turns it on
        click(openSettings(), R.id.switchview_bind);
        assertTrue(CacheSettings.getInstance(context()).isMessageAlertOn());
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        login("13800000092");
        File databases = new File(context().getApplicationInfo().dataDir, "databases");
        databases.mkdirs();
        File cache = new File(databases, "cache.db");
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            // 3 × 1024 × 1024 = 3145728 bytes, shown as 3.00MB. This pins a size in units of 1024
            // with two decimals; in units of 1000 it would read 3.15.
            f.setLength(3 * 1024 * 1024);
        }
        Activity settings = openSettings();
        assertEquals("3.00MB", text(settings, R.id.clear_cache_tv));
        click(settings, R.id.rl_clear);
        // After clearing, the label ends in M rather than MB. The file is removed later, so its
        // removal is awaited.
        assertEquals("0.00M", text(settings, R.id.clear_cache_tv));
        assertEquals("已清除缓存", lastToast());
        waitFor("cache cleared", () -> !cache.exists());
    }

    @Test
    public void feedbackRefusedThenSent() {
        login("13800000093");
        Activity settings = openSettings();
        click(settings, R.id.tv_feedback);
        Activity feedback = open(nextStarted(settings));
        assertEquals(UserFeedbackActivity.class, feedback.getClass());
        TextView content = feedback.findViewById(R.id.app_complaint);
        // Spaces alone count as empty. The submit is refused with a toast, the screen stays open
        // and the field keeps what was typed.
        content.setText("   ");
        click(feedback, R.id.btn_submit);
        waitFor("refusal", () -> "请填写反馈内容".equals(lastToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("   ", content.getText().toString());

        content.setText("希望能多开几个交割点");
        click(feedback, R.id.btn_submit);
        waitFor("sent", feedback::isFinishing);
        assertEquals("反馈成功", lastToast());
    }

    @Test
    public void logoutAsksThenEndsTheSession() {
        String uid = login("13800000094");
        String token = AppManager.getInstance().getUserToken();
        Activity settings = openSettings();
        click(settings, R.id.btn_exit);
        assertEquals("是否退出登录", dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE); // 确定
        waitFor("logged out", settings::isFinishing);
        Intent next = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // extra_quit marks the login intent as coming from this logout.
        assertTrue(next.getBooleanExtra("extra_quit", false));
        // The local user id is cleared to an empty string, not to null.
        assertEquals("", AppManager.getInstance().getUserId());
        // the server has ended the session: its key no longer signs a request
        AppManager.getInstance().setUserId(uid);
        AppManager.getInstance().setUserToken(token);
        send(s -> UserDataManager.getInstance().getUserDetail(s));
        waitFor("session refused", () -> "登录已过期,请重新登录".equals(lastToast()));
    }
}
