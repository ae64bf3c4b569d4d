/*
 * Follows the agreement link from the login screen to the web page screen and checks its title,
 * that it loaded the agreement URL of the local test server, that this URL serves text containing
 * 协议, and that the back button finishes the screen.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import brirorio.com.brirorio.activity.CustomWebViewActivty;
import brirorio.com.brirorio.activity.login.LoginActivity;

/** The web page screen: the page it was given, under its title. */
public class CustomWebViewActivtyTest extends AppTestBase {

    @Test
    public void agreementLinkShowsThePageUnderItsTitle() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.protocol);
        CustomWebViewActivty page = open(nextStarted(login));
        assertEquals("用户协议", text(page, R.id.tv_head_title));
        WebView web = page.findViewById(R.id.webview);
        String url = "http://localhost:" + server.getPort() + "/web/agree";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Reading the URL directly checks that the address the web view was given really serves
        // the agreement text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("协议"));
        }
        click(page, R.id.rl_head_back);
        assertTrue(page.isFinishing());
    }
}
