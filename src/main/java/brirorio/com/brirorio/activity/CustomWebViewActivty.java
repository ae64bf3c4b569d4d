/*
 * Shows a URL in a WebView with JavaScript on, under either the shared header with the caller's
 * title or a separate back bar. start normalizes the URL and packs URL, title and header flag as
 * extras. onCreate reads them before setContentView, sets up the header and WebView, then loads
 * the page. onDestroy detaches and destroys the WebView.
 */
package brirorio.com.brirorio.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.util.webview.WebViewSecurity;

public class CustomWebViewActivty extends BaseActivity {

    private String url;
    private String title;
    private WebView webView;
    private LinearLayout rootLayout;

    /**
     * true：显示默认的标题
     */
    private boolean useDefaultTitle = true;

    public static void start(Context context, String url, String title, boolean useDefaultTitle) {
        Intent intent = new Intent(context, CustomWebViewActivty.class);
        try {
            if (TextUtils.isEmpty(Uri.parse(url).getScheme())) {
                url = "http://" + url;
            }
        } catch (Exception e) {

        }
        // These key strings must match readIntent's exactly, whitespace included, or the extras
        // read back as null or default.
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE ", title);
        intent.putExtra("EXTRA_USE_DEFAULT_TITLE ", useDefaultTitle);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, true);
    }

    /**
     * 获取传递过来的参数
     */
    protected void readIntent() {
        if (getIntent() != null) {
            url = getIntent().getStringExtra("EXTRA_URL");
            title = getIntent().getStringExtra("EXTRA_TITLE ");
            // A missing flag falls back to true, the same as the field default.
            useDefaultTitle = getIntent().getBooleanExtra("EXTRA_USE_DEFAULT_TITLE ", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initTitleAndWebView, whose header choice depends on useDefaultTitle.
        readIntent();
        setContentView(R.layout.activity_custom_webview);
        initViews();
        initTitleAndWebView();
        initPlaceholder();
        try {
            // A load failure is only logged, and the page stays blank.
            webView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        rootLayout = (LinearLayout) findViewById(R.id.ll_root);
    }

    public void initTitleAndWebView() {
        // 加载标题
        if (useDefaultTitle) {
            // With an empty title, the title text from the layout stays.
            initHeader();
            if (!TextUtils.isEmpty(title)) {
                setTitleText(title);
            }
        } else {
            // Without the default header, rl_head_back2 is shown instead and acts as the back
            // button.
            View layoutHead = findViewById(R.id.rl_head_activity);
            if (layoutHead != null) {
                layoutHead.setVisibility(View.GONE);
            }

            View layoutHead2 = findViewById(R.id.rl_head_back2);
            if (layoutHead2 != null) {
                layoutHead2.setVisibility(View.VISIBLE);
                layoutHead2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewSecurity.removeJavascriptInterfaces(webView);
        // Returning the default result with a WebViewClient set keeps link navigation inside this
        // WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void initPlaceholder() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached from rootLayout before destroy, so the destroyed view no longer sits in the
        // hierarchy.
        if (webView != null) {
            if (rootLayout != null)
                rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
