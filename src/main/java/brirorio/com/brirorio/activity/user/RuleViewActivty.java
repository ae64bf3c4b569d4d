/*
 * Shows the trading-rules web page for a goods item passed in the intent, and under it adds one
 * navigation button for each appointed delivery address. onCreate reads the goods first, because
 * the address request uses its city and category ids. It then starts that request and loads the
 * rules URL. A successful reply stores the list in addresses, and each button's click handler
 * reads that list by index. onDestroy detaches and destroys the WebView.
 */
package brirorio.com.brirorio.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.activity.BaseActivity;
import brirorio.com.brirorio.callback.RequestCallback;
import brirorio.com.brirorio.net.ApiConfig;
import brirorio.com.brirorio.data.GoodsDataManager;
import brirorio.com.brirorio.model.goods.Address;
import brirorio.com.brirorio.model.goods.Goods;
import brirorio.com.brirorio.model.response.AddressListResponse;
import brirorio.com.brirorio.util2.GsonUtil;
import brirorio.com.brirorio.util2.ToastUtil;
import brirorio.com.brirorio.util.system.MapUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.webview.WebViewSecurity;

import java.util.List;

public class RuleViewActivty extends BaseActivity {
	private WebView webView;
	private LinearLayout rootLayout;
	private LinearLayout btnContainer;
	/**
	 * Filled from the "goods" extra. loadAddresses dereferences it, so the screen has to be opened
	 * through start with a non-null goods.
	 */
	protected Goods goods;
	private List<Address> addresses;

	public static void start(Context ctx, Goods goods) {
		Intent intent = new Intent(ctx, RuleViewActivty.class);
		intent.putExtra("goods", goods);
		ctx.startActivity(intent);
	}

	protected void initGoods() {
		goods = (Goods) getIntent().getSerializableExtra("goods");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before loadAddresses, which reads goods.city_id and goods.gc_id.
		initGoods();

		setContentView(R.layout.activity_rule_view);

		initViews();

		initWebView();

		loadAddresses();

		// The URL is the configured base URL joined with the rule path. Any exception while
		// building or loading it is only printed.
		try {
			webView.loadUrl(ApiConfig.getBaseUrl() + GoodsDataManager.getInstance().ruleBuyUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initViews() {
		webView = (WebView) findViewById(R.id.webview);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn);
	}

	public void initWebView() {
		initHeader();

		setTitleRes(R.string.trading_rules);

		webView.getSettings().setJavaScriptEnabled(true);

		WebViewSecurity.removeJavascriptInterfaces(webView);

		// Setting a client keeps link navigation inside this WebView. The override returns the
		// default result, so the view loads each URL itself.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
	}

	private void loadAddresses() {
		// The goods' own city wins. A null or empty city_id, for example "", falls back to the
		// area code cached in settings.
		String areaCode = TextUtils.isEmpty(goods.city_id) ? CacheSettings.getInstance(this).getAreaCode() : goods.city_id;
		GoodsDataManager.getInstance().getAppointAddresses(new RequestCallback() {
			@Override
			public void onResponse(String tag, int code, Object data) {
				// Only code 200 is handled. Other codes are dropped without any message.
				if (code == 200) {
					AddressListResponse addressListResponse = GsonUtil.getInstance().fromJson((String) data, AddressListResponse.class);
					if (addressListResponse != null && addressListResponse.code == 1) {
						addresses = addressListResponse.data;
						addAddressButtons();
					} else if (addressListResponse != null) {
						ToastUtil.showCustomToastText(RuleViewActivty.this, addressListResponse.msg);
					}
				}
			}

			@Override
			public void onFailure(String tag, int code, Object data) {

			}
		}, goods.gc_id, areaCode, 1, 100);
	}

	/**
	 * Each button is full width and 40dp tall, with a 4dp margin above and below, converted to
	 * pixels with the screen density. At density 2.0 that gives 80px tall and 8px margins. A null
	 * or empty list adds nothing, and each call appends to btnContainer without clearing it.
	 */
	private void addAddressButtons() {
		if (addresses != null && addresses.size() > 0) {
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics()));
			int marginValue =  (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics());
			buttonParams.setMargins(0, marginValue, 0, marginValue);

			for (int i=0; i<addresses.size(); i++) {
				// The handler captures this copy of the index and looks up the address in the
				// current list when clicked. Labels are numbered from 1, so i = 0 shows "1".
				final int position = i;
				Button newButton = new Button(this);
				newButton.setTextColor(getResources().getColor(R.color.white));
				newButton.setTextSize(12f);
				newButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
				newButton.setText("官方指定交割点" + (i + 1) + ":" + addresses.get(i).address);
				newButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MapUtil.openMapNavigation(RuleViewActivty.this, addresses.get(position).address, addresses.get(position).ga_lat, addresses.get(position).ga_lng);
					}
				});
				btnContainer.addView(newButton, buttonParams);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaching the WebView from rootLayout before destroy() leaves no parent holding a
		// destroyed view.
		if (webView != null) {
			if (rootLayout != null) {
				rootLayout.removeView(webView);
			}
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
