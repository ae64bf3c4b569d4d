/*
 * Covers the profile editor opened from the My tab: it fills from the server, stays open when the
 * server refuses an empty nickname, saves name, description and sex, and refreshes the name on the
 * My tab. A second test makes the first load fail and checks that saving is then refused on the
 * device, leaving the server's copy as it was. Server state is read back through UserDataManager
 * calls made with call.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.user.EditUserInfoActivity;
import brirorio.com.brirorio.data.UserDataManager;

/** Edit profile: loaded from the server, saved there, and shown on the My tab. */
public class EditUserInfoActivityTest extends MyAreaTestBase {

    @Test
    public void editsNameDescriptionAndSex() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.rl_page4);
        login("13800000081");
        settle();
        click(main, R.id.rl_my_user);
        Activity edit = open(nextStarted(main));
        // The nickname field fills only after the load returns; the expected default name ends in
        // the login number's last four digits.
        waitFor("profile", () -> text(edit, R.id.et1).equals("用户0081"));
        assertEquals("保密", text(edit, R.id.tv_sex));

        // the server refuses an empty nickname; the screen stays
        ((TextView) edit.findViewById(R.id.et1)).setText("");
        click(edit, R.id.btn_save);
        waitFor("refusal", () -> "昵称不能为空".equals(lastToast()));
        assertFalse(edit.isFinishing());

        ((TextView) edit.findViewById(R.id.et1)).setText("小金");
        ((TextView) edit.findViewById(R.id.et3)).setText("只卖自己的首饰");
        click(edit, R.id.lin_sex);
        // The dialog item chosen here is stored on the server as sex 2, checked below.
        shadowOf(dialogList()).performItemClick(2); // 女
        assertEquals("女", text(edit, R.id.tv_sex));
        click(edit, R.id.btn_save);
        waitFor("saved", edit::isFinishing);
        assertEquals("保存成功", lastToast());
        String held = call(s -> UserDataManager.getInstance().getUserDetail(s));
        // The raw detail reply is searched for the JSON fields, and the whole reply is the
        // assertion message when one differs.
        assertTrue(held, held.contains("\"user_nicename\":\"小金\"") && held.contains("\"user_desc\":\"只卖自己的首饰\"")
                && held.contains("\"sex\":\"2\""));
        waitFor("My tab", () -> text(main, R.id.tv_my_name).equals("小金"));
    }

    @Test
    public void aFormThatFailedToLoadIsNotSaved() throws Exception {
        login("13800000082");
        // Known values are stored first, so the final check can show that the refused save changed
        // nothing.
        call(s -> UserDataManager.getInstance().editUser(s, "小银", "2", "只卖银饰"));
        // With the base URL pointed at a closed port the editor's load fails; once the failure
        // toast is seen the returned address goes back into api.base.url, so the later save
        // attempt and the server read reach the backend again.
        String backend = pointAtClosedPort();
        Activity edit = open(new Intent(context(), EditUserInfoActivity.class));
        waitFor("failed load", () -> "网络不通".equals(lastToast()));
        System.setProperty("api.base.url", backend);

        ((TextView) edit.findViewById(R.id.et1)).setText("小铜");
        click(edit, R.id.btn_save);
        settle();
        // The refusal comes from the editor itself because its form never loaded, and the screen
        // stays open.
        assertEquals("资料未加载，无法保存", lastToast());
        assertFalse(edit.isFinishing());
        String held = call(s -> UserDataManager.getInstance().getUserDetail(s));
        assertTrue(held, held.contains("\"user_nicename\":\"小银\"") && held.contains("\"user_desc\":\"只卖银饰\""));
    }
}
