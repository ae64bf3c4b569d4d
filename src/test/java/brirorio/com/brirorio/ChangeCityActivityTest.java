/*
 * Opens city selection from Home, checks where its province and city wheels start, then moves them
 * by tapping rows and confirms. After each confirm it reads the stored city and area code through
 * the same CacheSettings instance, and finally the city label on Home. Every round starts a new
 * screen through openFromHome, since a confirm finishes the screen it was on.
 */
package brirorio.com.brirorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

import brirorio.com.brirorio.activity.ChangeCityActivity;
import brirorio.com.brirorio.activity.MainActivity;
import brirorio.com.brirorio.ui.view.wheel.WheelView;
import brirorio.com.brirorio.util.cache.CacheSettings;

/** Change city: the wheels from assets/city_data.xml, and confirming stores the city that Home shows. */
public class ChangeCityActivityTest extends HomeAreaTestBase {

    private ChangeCityActivity openFromHome(MainActivity main) {
        click(main, R.id.rl_city);
        return open(nextStarted(main));
    }

    /** Taps a row above (-1) or below (1) the middle one (7 rows show), and lets the wheel settle there. */
    private void tapRow(WheelView wheel, int rows) {
        // The tap point is the wheel's centre shifted by whole rows of height / 7; for rows = -1
        // on a 700 px wheel that is 100 px above the middle.
        tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f + rows * wheel.getHeight() / 7f);
        // Advancing the main looper clock by one second lets the scroll finish, so getCurrentItem
        // reads the settled item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void wheelsStartOnTheCityAndConfirmingStoresTheChosenOneForHome() {
        MainActivity main = launchMain();
        CacheSettings cache = CacheSettings.getInstance(main);

        // opens on 江苏 / 徐州 (the third city of 江苏): confirming keeps it
        ChangeCityActivity city = openFromHome(main);
        WheelView provinces = city.findViewById(R.id.group_settings_id_province);
        WheelView cities = city.findViewById(R.id.group_settings_id_city);
        // Items count from 0, so 1 and 2 are the second province and the third city.
        assertEquals(1, provinces.getCurrentItem());
        assertEquals(2, cities.getCurrentItem());
        click(city, R.id.group_settings_btn_confirm);
        assertTrue(city.isFinishing());
        assertEquals("徐州", cache.getCity());
        assertEquals("320003", cache.getAreaCode());

        // the province above 江苏 is 浙江 (its cities 杭州, 宁波, 温州 come in from the top); then the city below
        city = openFromHome(main);
        cities = city.findViewById(R.id.group_settings_id_city);
        tapRow(city.findViewById(R.id.group_settings_id_province), -1);
        // Changing the province resets the city wheel to its first item, so the tap below moves it
        // from 0 to 1.
        assertEquals(0, cities.getCurrentItem());
        tapRow(cities, 1);
        assertEquals(1, cities.getCurrentItem());
        click(city, R.id.group_settings_btn_confirm);
        assertEquals("宁波", cache.getCity());
        assertEquals("330002", cache.getAreaCode());
        assertEquals("宁波", text(main, R.id.tv_search_city));
    }
}
