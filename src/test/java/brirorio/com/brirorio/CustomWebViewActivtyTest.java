package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.CustomWebViewActivty;
import brirorio.com.brirorio.activity.login.LoginActivity;

/** The web page screen: the page it was given, under its title. */
public class CustomWebViewActivtyTest extends AppTestBase {

    @Test
    public void agreementLinkShowsThePageUnderItsTitle() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.protocol);
        CustomWebViewActivty page = open(nextStarted(login));
        assertEquals("用户协议", text(page, R.id.tv_head_title));
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://localhost:" + server.getPort() + "/web/agree", shadowOf(web).getLastLoadedUrl());
        click(page, R.id.rl_head_back);
        assertTrue(page.isFinishing());
    }
}
