/*
 * Drives PtCityActivity, which the loader opens when no city is stored. The tests pick a hot city
 * from the list, pick a city by pinyin search (checking the search history and its clear row), and
 * pick the GPS-located city shown in the header. Each choice is checked through PtUtil.getCity.
 * rowTexts reads a list through its adapter, building every row rather than only the ones laid
 * out, and keeps each row's last text.
 */
package com.oblalor.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalor.android.activities.PtCityActivity;
import com.oblalor.android.activities.PtLoadingActivity;
import com.oblalor.android.activities.PtSearchCityActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the city from the list, by search, or by locating. */
public class CityTest extends AppTestCase {

    @Test
    public void choosingACityFromTheListGoesOn() throws Exception {
        // A null city name skips setCity, so the loader starts the city screen instead of home.
        PtLoadingActivity loader = launchIn(null, 0);
        Activity city = follow(loader, PtCityActivity.class);
        ListView list = (ListView) city.findViewById(R.id.pinned_header_list_view);
        // Row 0 is the locate header, row 1 the first hot city of city.properties.
        assertEquals("北京", rowTexts(list).get(1));
        // Picking the row stores the city and finishes the screen; returning its result to the
        // loader makes the loader start home.
        shadowOf(list).performItemClick(1);
        assertEquals("北京", PtUtil.getCity().name);
        assertTrue(city.isFinishing());
        returnResult(city, loader);
        follow(loader, PtStartActivity.class);
    }

    @Test
    public void searchByPinyinKeepsAHistoryWithAClearRow() throws Exception {
        Activity city = follow(launchIn(null, 0), PtCityActivity.class);
        Activity search = openSearch(city);
        ((EditText) search.findViewById(R.id.center_edit)).setText("su");
        ListView results = (ListView) search.findViewById(R.id.activity_city_filter_listview);
        // Typing "su" matches 苏州 alone.
        assertEquals("[苏州]", rowTexts(results).toString());
        shadowOf(results).performItemClick(0);
        assertEquals("苏州", PtUtil.getCity().name);

        // A second search with no input shows the earlier pick as history, followed by the clear
        // row.
        search = openSearch(city);
        results = (ListView) search.findViewById(R.id.activity_city_filter_listview);
        assertEquals("[苏州, 清空搜索记录]", rowTexts(results).toString());
        // After the clear row is tapped, the list is more than that one entry plus its clear row,
        // both on this screen and on a newly opened search screen.
        shadowOf(results).performItemClick(1);
        assertTrue(rowTexts(results).size() > 2);
        assertTrue(rowTexts(openSearch(city).findViewById(R.id.activity_city_filter_listview)).size() > 2);
    }

    @Test
    public void locatingShowsTheNearestCityAtTheTop() throws Exception {
        // Permissions and the enabled GPS provider are set before the city screen starts, so it
        // can listen for a location when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity city = follow(launchIn(null, 0), PtCityActivity.class);

        // The coordinates lie in 苏州, the city the header is expected to name.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.31);
        fix.setLongitude(120.62);
        // Both timestamps are set to now, which Android requires of a complete Location.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        AppHost.settle();

        View located = city.findViewById(R.id.activity_city_gps_linearlayout);
        assertEquals(View.VISIBLE, located.getVisibility());
        assertEquals("苏州", ((TextView) city.findViewById(R.id.activity_city_gps_textview)).getText().toString());
        // Tapping the located header picks that city, just as a list row would.
        located.performClick();
        assertEquals("苏州", PtUtil.getCity().name);
    }

    private Activity openSearch(Activity city) throws InterruptedException {
        city.findViewById(R.id.activity_city_search_input).performClick();
        return follow(city, PtSearchCityActivity.class);
    }

    private static List<String> rowTexts(View list) {
        ListView listView = (ListView) list;
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Passing a null convert view builds a fresh row for every position, including rows
            // not on screen.
            View row = listView.getAdapter().getView(i, null, listView);
            List<String> texts = texts(row, new ArrayList<String>());
            // Only each row's last text is kept, and that is the text the assertions compare with
            // city names and the clear row.
            rows.add(texts.get(texts.size() - 1));
        }
        return rows;
    }
}
