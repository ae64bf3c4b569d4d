/*
 * Shows the sell tab, which has a publish button and a WebView. The button opens the goods
 * publishing screen. The WebView loads the rules page formed from ApiConfig's base URL plus
 * GoodsDataManager's ruleUrl. loadData binds the views, configures the WebView, loads the page and
 * registers with EventBus, and onDestroyView unregisters.
 */
package brirorio.com.brirorio.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.activity.good.GoodsPublishActivity;
import brirorio.com.brirorio.net.ApiConfig;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.fragment.BaseFragment;
import brirorio.com.brirorio.model.ContentItem;
import brirorio.com.brirorio.util.webview.WebViewSecurity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @ClassName SaleFragment
 * @Description 出售
 */
public class SaleFragment extends BaseFragment{
    private View rootView;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sale, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    /**
     * The method is empty, but it gives the class a subscriber method, which EventBus requires for
     * the register call in loadData to succeed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContentItem item) {
    }

    private void initWebView(){
        // JavaScript is enabled and WebViewSecurity.removeJavascriptInterfaces is applied before
        // any page loads.
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewSecurity.removeJavascriptInterfaces(webView);

        // Setting a WebViewClient keeps link navigation inside this WebView; returning the
        // superclass result lets the WebView load each URL itself.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }


    private void bindViews() {
        if(rootView != null){
            rootView.findViewById(R.id.btn_publish).setOnClickListener(onClickListener);

            webView=(WebView) rootView.findViewById(R.id.webView);
        }

    }


    @Override
    protected void loadData() {

        // bindViews must run first because initWebView and loadUrl both use webView.
        bindViews();

        if(getActivity()!=null){
            initWebView();
        }

        try {
            // Any exception is printed and swallowed, so loadData still goes on to register with
            // EventBus.
            webView.loadUrl(ApiConfig.getBaseUrl()+ GoodsDataManager.getInstance().ruleUrl);
        }catch (Exception e){
            e.printStackTrace();
        }

        /**注册订阅者**/
        EventBus.getDefault().register(this);
    }


    /**
     * btn_publish starts GoodsPublishActivity; the tab cases cast the host to MainActivity, so
     * they need that activity as host.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_publish:
                    //发布
                    GoodsPublishActivity.start(getActivity());
                    break;
                case R.id.btn_buy:
                    ((MainActivity)getActivity()).switchToTab(1);
                case R.id.btn_sale:
                    ((MainActivity)getActivity()).switchToTab(2);
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    public void onDestroyView() {
        /**解除注册订阅者**/
        EventBus.getDefault().unregister(this);
        // Unregistering first undoes the registration from loadData before the view goes away.
        super.onDestroyView();
    }

}
