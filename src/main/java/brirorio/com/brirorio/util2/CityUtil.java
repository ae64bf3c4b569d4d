/*
 * Loads the city list from the city_data.xml asset with a SAX parser into the shared list held by
 * AppManager, looks up a postcode by city name in that list (loading it first when it is empty),
 * and strips a trailing 市 from city names.
 */
package brirorio.com.brirorio.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import brirorio.com.brirorio.application.AppManager;
import brirorio.com.brirorio.region.CityModel;
import brirorio.com.brirorio.util.xml.AreaParser;

/**
 * 城市工具类
 */
public class CityUtil {

    /**
     * 加载城市数据
     */
    public static void loadCityData(Context context) {
        try {
            InputStream input = context.getAssets().open("city_data.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            // Cleared before parsing so a reload replaces earlier entries instead of appending to
            // them.
            AppManager.getInstance().getAllCities().clear();
            parser.parse(input, new AreaParser());
            input.close();
        } catch (Exception e) {
            // Any failure, including a missing asset, is only logged, so callers never see an
            // exception.
            Log.e("OtherUtil", e.getMessage() + "");
        }
    }

    /**
     * 查找城市邮编
     */
    public static String findCityCode(Context context, String cityName) {
        String code = "";
        List<CityModel> items = AppManager.getInstance().getAllCities();
        if (items.size() == 0) {
            loadCityData(context);
        }
        // Returns the postcode of the first non-null entry whose name contains cityName, so "广州"
        // matches "广州市"; with no match the result stays an empty string.
        for (int i = 0; i < items.size(); i++) {
            if (null != items.get(i)) {
                if (items.get(i).getName().contains(cityName)) {
                    code = items.get(i).postcode;
                    break;
                }
            }
        }
        return code;
    }

    /**
     * 去掉城市后缀
     */
    public static String removeCitySuffix(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "";
        } else {
            // The length check keeps a lone "市" unchanged, while "北京市" becomes "北京"; null or empty
            // input becomes "".
            if (value.length() > 1 && "市".equals(value.substring(value.length() - 1, value.length()))) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }
}
