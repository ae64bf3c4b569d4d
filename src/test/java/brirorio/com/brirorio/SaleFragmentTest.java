/*
 * Checks the Sale tab (R.id.rl_page3). Tapping it loads the selling-rules page from the test
 * server into the WebView, that page's body holds the rules heading, and the publish button then
 * starts GoodsPublishActivity.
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

import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.good.GoodsPublishActivity;

/** The Sale tab: the selling rules and the way to the publish form. */
public class SaleFragmentTest extends AppTestBase {

    @Test
    public void showsTheSellingRulesAndOpensThePublishForm() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.rl_page3);
        String url = "http://localhost:" + server.getPort() + "/web/rule";
        WebView web = main.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The shadowed WebView only records the URL it was asked to load and does not fetch it, so
        // the page body is read here straight from the same URL.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("卖宝贝须知"));
        }

        click(main, R.id.btn_publish);
        assertEquals(GoodsPublishActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
