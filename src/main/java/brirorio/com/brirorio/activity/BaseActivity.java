/*
 * Base activity for the app's screens. It wires an optional header bar (back, title, right icon or
 * right text, back text), finishes pull-to-refresh, toggles the keyboard, shows a loading dialog,
 * and reports pause/resume to Umeng analytics. It also runs an AMap location client. A subclass
 * calls initLocation and then startLocation. The first non-null fix caches area code, city and
 * province, posts a CityModel on the default EventBus and stops the client. destroyLocation
 * releases the client. Header helpers touch only views that initHeader found, so they do nothing
 * before initHeader or in layouts without the header.
 */
package brirorio.com.brirorio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.ui.dialog.DialogManager;
import brirorio.com.brirorio.util2.CityUtil;
import brirorio.com.brirorio.util.cache.CacheSettings;

public class BaseActivity extends AppCompatActivity {

    /**
     * Not assigned here. A subclass sets it so that stopRefresh can end its refresh animation, and
     * while it is null stopRefresh does nothing.
     */
    protected PullToRefreshListView refreshListView;
    protected ImageView backButton;
    protected TextView titleText;
    protected ImageView rightIcon;

    protected TextView rightText;
    protected TextView backText;

    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;

    //声明定位参数对象
    private AMapLocationClientOption locationOption = null;

    /**
     * Any non-null fix reaches stopLocation, so one fix ends the session. If the city is empty
     * after removeCitySuffix, nothing is cached or posted. A null fix leaves the client running at
     * its 2000 ms interval.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                CityModel provCity = new CityModel();
                String city = CityUtil.removeCitySuffix(aMapLocation.getCity());
                if (!TextUtils.isEmpty(city)) {
                    String province = aMapLocation.getProvince();
                    String postcode = CityUtil.findCityCode(BaseActivity.this, city);
                    provCity.setName(city);
                    // cityCode receives the province name, while postcode holds the code that
                    // findCityCode looked up from the city name.
                    provCity.postcode = postcode;
                    provCity.cityCode = province;
                    CacheSettings.getInstance(BaseActivity.this).setAreaCode(postcode);
                    CacheSettings.getInstance(BaseActivity.this).setCity(city);
                    CacheSettings.getInstance(BaseActivity.this).setProvince(province);

                    // Posted after the cache writes, so a subscriber that reads CacheSettings sees
                    // the same city, province and code as the event.
                    EventBus.getDefault().post(provCity);
                }
                stopLocation();
            }
        }
    };

    /**
     * Must run before startLocation or stopLocation, which use locationClient without a null
     * check. The application context keeps the client from holding this activity.
     */
    protected void initLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(createLocationOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Call after setContentView, since it looks the header views up in the current layout. Right
     * text starts hidden until setRightText shows it. The back-text extra is applied even without
     * a header, because setBackText checks for null itself.
     */
    protected void initHeader() {
        if (findViewById(R.id.rl_head_activity) != null) {
            backButton = (ImageView) findViewById(R.id.iv_head_back);
            titleText = (TextView) findViewById(R.id.tv_head_title);
            rightIcon = (ImageView) findViewById(R.id.iv_head_do);
            rightText = (TextView) findViewById(R.id.tv_head_do);
            backText = (TextView) findViewById(R.id.tv_head_back);
            if (rightText != null) {
                rightText.setVisibility(View.GONE);
            }
            View backLayout = findViewById(R.id.rl_head_back);
            if (backLayout != null) {
                backLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
        // When the extra is absent, backText still becomes visible, with empty text.
        if (getIntent() != null) {
            setBackText(getIntent().getStringExtra("extra_from_main_text"));
        }
    }

    protected void stopRefresh() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
        }
    }

    protected void setRightIconListener(View.OnClickListener click) {
        if (rightIcon != null)
            rightIcon.setOnClickListener(click);
    }

    protected void setRightTextListener(View.OnClickListener click) {
        if (rightText != null)
            rightText.setOnClickListener(click);
    }

    /**
     * The right icon and the right text are exclusive: showing one hides the other, and
     * setRightText mirrors this.
     */
    protected void setRightIcon(int res) {
        if (rightIcon != null) {
            rightIcon.setImageResource(res);
            rightIcon.setVisibility(View.VISIBLE);
        }
        if (rightText != null) {
            rightText.setVisibility(View.GONE);
        }
    }

    protected void setRightText(String text) {
        if (rightText != null) {
            rightText.setText(text);
            rightText.setVisibility(View.VISIBLE);
        }
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }
    }

    protected void setTitleText(String s) {
        if (titleText != null)
            titleText.setText(s);
    }

    protected void setTitleRes(int res) {
        if (titleText != null)
            titleText.setText(res);
    }

    protected void setBackText(String text) {
        if (backText != null) {
            backText.setVisibility(View.VISIBLE);
            backText.setText(text);
        }
    }

    /**
     * Showing with no focused view forces the soft input through toggleSoftInput, and otherwise it
     * is requested for the focused view. Hiding needs a focused view's window token, so with no
     * focus nothing is hidden.
     */
    protected void toggleKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Pairs with showLoading(false); the dialog is shown and dismissed through DialogManager's
     * static methods.
     */
    public void showLoading(boolean show) {
        if (show) {
            DialogManager.showDialog(BaseActivity.this, null, false);
        } else {
            DialogManager.dismissDialog();
        }
    }

    /**
     * Umeng session tracking needs onPause and onResume reported in pairs, so a subclass that
     * overrides these must call super.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption createLocationOption() {
        // Continuous high-accuracy updates every 2000 ms, with a 30000 ms HTTP timeout and no
        // GPS-first wait. Address lookup is on so getCity and getProvince are filled.
        // setLocationProtocol is static and applies to every client in the process.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setGpsFirst(false);
        option.setHttpTimeOut(30000);
        option.setInterval(2000);
        option.setNeedAddress(true);
        option.setOnceLocation(false);
        option.setOnceLocationLatest(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        return option;
    }

    /**
     * 开启定位
     */
    protected void startLocation() {
        // Requires initLocation first, and again after destroyLocation.
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    protected void stopLocation() {
        // Same precondition as startLocation; the location listener calls this after each non-null
        // fix.
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    protected void destroyLocation() {
        // Calling it twice, or before initLocation, does nothing. Afterwards startLocation needs a
        // fresh initLocation.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
