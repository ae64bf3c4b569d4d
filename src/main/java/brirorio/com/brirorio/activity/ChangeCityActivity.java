/*
 * Province-and-city picker with two linked wheels, filled from the city_data.xml asset and
 * starting at the city name passed to start. Parsing fills provinces and cityMap, and first clears
 * the shared AppManager city list that confirm later searches. Turning the province wheel refills
 * the city wheel from its first entry, and turning the city wheel updates cityName. Confirm looks
 * cityName up in that shared list, posts matches on EventBus, caches area code and city, and
 * finishes. A tap on rl_root finishes without caching anything.
 */
package brirorio.com.brirorio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import brirorio.com.brirorio.R;
import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.region.ProvinceModel;
import brirorio.com.brirorio.ui.view.wheel.OnWheelChangedListener;
import brirorio.com.brirorio.ui.view.wheel.WheelView;
import brirorio.com.brirorio.ui.view.wheel.adapter.ArrayWheelAdapter;
import brirorio.com.brirorio.util.cache.CacheSettings;
import brirorio.com.brirorio.util.xml.AreaParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改城市
 */

public class ChangeCityActivity extends BaseActivity implements OnWheelChangedListener {

    /**
     * Province names in parser order; index i is row i of provinceWheel.
     */
    protected String[] provinces;
    /**
     * Province name to its city names; each array's indexes are the rows of cityWheel while that
     * province is selected.
     */
    protected Map<String, String[]> cityMap;
    /**
     * Empty string when the passed city is in no province.
     */
    protected String selectedProvince;

    /**
     * Starts as the passed name, then follows the city wheel and province changes.
     */
    protected String cityName;
    protected String cityId;

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private Button confirmButton;
    {
        // Built in an instance initializer so it exists before onCreate and loadCityData fill it.
        cityMap = new HashMap<>();
    }
    /**
     * The name must equal a city name in the asset exactly for the wheels to preselect it. The id
     * extra is overwritten on confirm.
     */
    public static void start(Context context, String name, String id) {
        Intent intent = new Intent(context, ChangeCityActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupchat_change_city);

        cityId = getIntent().getStringExtra("id");
        cityName = getIntent().getStringExtra("name");
        initView();
    }

    private void initView() {
        // Closes the picker without touching the cache or posting events.
        findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindViews();
        setListeners();
        setupWheels();
    }

    // Bind components to controls object field
    private void bindViews() {
        provinceWheel = (WheelView) findViewById(R.id.group_settings_id_province);
        cityWheel = (WheelView) findViewById(R.id.group_settings_id_city);
        confirmButton = (Button) findViewById(R.id.group_settings_btn_confirm);
    }

    // 设置wheel监听器
    private void setListeners() {
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        confirmButton.setOnClickListener(confirmClickListener);
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_settings_btn_confirm:
                    String[] keys = {
                            "cityonly",
                            "cityname"
                    };
                    String[] values = {
                            "1",
                            selectedProvince + "," + cityName
                    };
                    List<CityModel> list = AppManager.getInstance().getAllCities();

                    // cityId is rebuilt from allCities. Every entry whose name contains cityName
                    // is published, and the last match's postcode wins. With no match, the cached
                    // area code becomes empty.
                    cityId = "";
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null && list.get(i).getName().contains(cityName)) {
                            cityId = list.get(i).postcode;
                            EventBus.getDefault().post(list.get(i));
                        }
                    }

                    // Only area code and city are cached here, and the province is not.
                    CacheSettings.getInstance(ChangeCityActivity.this).setAreaCode(cityId);
                    CacheSettings.getInstance(ChangeCityActivity.this).setCity(cityName);
                    ChangeCityActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    // 初始化省份和城市滚轮
    private void setupWheels() {
        // Must come first: the province adapter below is built from the provinces array this
        // fills.
        loadCityData();
        provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, provinces));
        // Seven rows visible on each wheel.
        provinceWheel.setVisibleItems(7);//设置可见条目数量
        cityWheel.setVisibleItems(7);

        // Copy kept because updateCityWheel overwrites cityName with the first city of the
        // province.
        String passedCity = cityName;
        // An unknown city gives "", which matches no province, so the province wheel stays at row
        // 0 and updateCityWheel uses provinces[0].
        selectedProvince = findProvinceOf(cityName);
        selectCity(selectedProvince, cityName);
        updateCityWheel();
        // updateCityWheel puts the city wheel back on its first city: select the passed city again.
        selectCityIndex(selectedProvince, passedCity);
    }

    /**
     * Any Throwable is only printed. provinces and cityMap then stay empty or partly filled, and
     * if the failure comes after clear(), the shared list stays empty too.
     */
    protected void loadCityData() {
        AssetManager asset = getAssets();
        InputStream input;
        try {
            input = asset.open("city_data.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            // The shared city list is emptied before parsing. The confirm handler searches
            // this list later.
            AppManager.getInstance().getAllCities().clear();
            AreaParser handler = new AreaParser();
            parser.parse(input, handler);
            input.close();
            List<ProvinceModel> provinceModels = handler.getProvinces();
            // Province names keep the parser's order, so index i matches the i-th ProvinceModel
            // and its cityMap entry.
            provinces = new String[provinceModels.size()];
            for (int i = 0; i < provinceModels.size(); i++) {
                provinces[i] = provinceModels.get(i).getName();
                List<CityModel> city = provinceModels.get(i).getCityList();
                String[] cityNames = new String[city.size()];
                for (int j = 0; j < city.size(); j++) {
                    cityNames[j] = city.get(j).getName();
                }
                cityMap.put(provinceModels.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 更新城市数据
    private void updateCityWheel() {
        // The province wheel's row indexes provinces directly.
        int pCurrent = provinceWheel.getCurrentItem();
        if (provinces != null && provinces.length > 0) {
            selectedProvince = provinces[pCurrent];
            String[] cities = cityMap.get(selectedProvince);
            // A province with no cityMap entry gets one blank row.
            if (cities == null) {
                cities = new String[]{""};
            }
            cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
            // Switching province always lands on the first city, and cityName follows it.
            cityWheel.setCurrentItem(0);
            cityName = cityMap.get(selectedProvince)[0];
        }
    }

    /**
     * 在滚轮中选中给定的省份和城市
     */
    private void selectCity(String province, String city) {
        // selectedProvince is set even when no row matches, and then the province wheel does not
        // move.
        this.selectedProvince = province;
        if (provinces != null) {
            for (int p = 0; p < provinces.length; p++) {
                String currProvince = provinces[p];
                if (currProvince.equals(this.selectedProvince)) {
                    provinceWheel.setCurrentItem(p);
                    break;
                }
            }
        }
        selectCityIndex(this.selectedProvince, city);
    }

    /**
     * 在城市滚轮中选中给定省份下的城市
     */
    private void selectCityIndex(String province, String city) {
        // Exact equality. With no match, or no entry for the province, the city wheel keeps its
        // row.
        String[] cities = cityMap.get(province);
        if (cities != null) {
            for (int c = 0; c < cities.length; c++) {
                String currCity = cities[c];
                if (currCity.equals(city)) {
                    cityWheel.setCurrentItem(c);
                    break;
                }
            }
        }
    }

    /**
     * 根据城市找出其所属的省份
     */
    private String findProvinceOf(String city) {
        // Returns the first province, in wheel order, whose cities contain the exact name, or ""
        // when none match or provinces is null. A name found under two provinces resolves to the
        // earlier one.
        String currProvince = "";
        if (provinces != null) {
            for (int p = 0; p < provinces.length; p++) {
                String[] cities = cityMap.get(provinces[p]);
                if (cities != null) {
                    for (int c = 0; c < cities.length; c++) {
                        String currCity = cities[c];
                        if (currCity.equals(city)) {
                            currProvince = provinces[p];
                            break;
                        }
                    }
                }
                // The inner break only leaves the city loop; this check leaves the province loop
                // once a match is found.
                if (!currProvince.equals("")) {
                    break;
                }
            }
        }
        return currProvince;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == provinceWheel) {
            updateCityWheel();
        } else if (wheel == cityWheel) {
            int city_Current = cityWheel.getCurrentItem();
            cityName = cityMap.get(selectedProvince)[city_Current];
        }
    }
}
