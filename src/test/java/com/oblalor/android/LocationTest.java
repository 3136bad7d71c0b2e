/*
 * Signs in a worker whose backend profile carries latlng_time, feeds simulated GPS fixes through
 * Robolectric's shadow LocationManager, and checks the profile the app fetches back. Before each
 * test, allowLocation grants location permissions and enables GPS. Reporting is observed through
 * the shadow's registered update listeners: the list is non-empty while the app reports and empty
 * once the interval is 0 or the user signs out. The map tests open PtMapActivity from the profile
 * or shop editor, read the map centre through its projection, tap beside it and carry the result
 * back to a save. latlng turns E6 microdegrees into the "lat,lng" string compared with
 * PtUtil.profile.LatLng.
 */
package com.oblalor.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.oblalor.android.activities.PtMapActivity;
import com.oblalor.android.activities.PtProfileEditActivity;
import com.oblalor.android.activities.PtStartActivity;
import com.oblalor.android.fragment.PtShopEditFragment;
import com.oblalor.android.jiehuo.R;
import com.oblalor.android.utils.PtUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reporting the worker's location after sign-in, and picking a point on the map from the editors. */
public class LocationTest extends AppTestCase {

    /**
     * Set in allowLocation and shared by fix() and the listener checks, so every test uses the
     * same manager.
     */
    private LocationManager locationManager;

    @Before
    public void allowLocation() {
        // Grants both location permissions and enables the GPS provider that fix() posts on,
        // before the app asks for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void afterSignInAFixReachesTheBackendAsTheWorkersPoint() throws Exception {
        Activity home = signIn(profile(1));
        // Reporting registers its listener only on its first turn, so a fix sent earlier would
        // reach no listener.
        waitForReport();
        fix(31.23, 121.47);
        // The app fetches the profile again, so LatLng shows what the backend stored from the fix.
        refetch(home);
        assertEquals("31.23,121.47", PtUtil.profile.LatLng);
    }

    @Test
    public void aZeroIntervalOrSigningOutStopsTheReporting() throws Exception {
        JSONObject profile = profile(1);
        Activity home = signIn(profile);
        waitForReport();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // The backend keeps this very profile: its interval turns to 0, then back to 1.
        profile.put("latlng_time", 0);
        // Once the refetched profile carries interval 0, every update listener is removed.
        refetch(home);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        profile.put("latlng_time", 1);
        refetch(home);
        // The restarted reporting has the same delay before its first turn, so the listener
        // appears only after waiting again.
        waitForReport();
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        // Signing out goes through the About screen's exit button and the dialog's right button;
        // delivering the result to home is what ends the reporting.
        Activity about = AboutTest.openAbout(this, home);
        about.findViewById(R.id.pt_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        returnResult(about, home);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void theProfileEditorsMapOpensAtTheStoredPointAndTheTappedOneIsSaved() throws Exception {
        Activity home = signIn(profile(0));
        Activity edit = openEditor(home);
        Activity map = openMap(edit);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        // 39900000,116400000 is the stored 39.9,116.4 in microdegrees, at the pixel centre of the
        // map.
        assertPoint(39900000, 116400000, centre(mapView));
        View confirm = map.findViewById(R.id.txt_title_right);
        // The confirm button stays hidden until a new point is tapped.
        assertFalse(confirm.isShown());

        GeoPoint tapped = tapBeside(mapView);
        // The map centres on the tapped point.
        assertPoint(tapped.getLatitudeE6(), tapped.getLongitudeE6(), centre(mapView));
        assertTrue(confirm.isShown());
        assertEquals("确定", ProfileTest.text(map, R.id.txt_title_right));
        confirm.performClick();
        returnResult(map, edit);
        assertEquals("已标记", ProfileTest.text(edit, R.id.pt_map_address));
        save(edit, home);
        assertEquals(latlng(tapped), PtUtil.profile.LatLng);
    }

    @Test
    public void theShopEditorsMapOpensAtTheStoredPointAndTheTappedOneIsSavedWithTheShop() throws Exception {
        // user_type 2 makes the user a shop, so the profile tab offers the shop editor that
        // pt_shop_edit opens.
        FragmentActivity home = (FragmentActivity) signIn(new JSONObject("{\"user_type\":2," + ProfileTest.COMPLETE
                + ",\"store_name\":\"好帮手家政\",\"store_description\":\"十年老店\",\"big_category_id\":1}"));
        home.findViewById(R.id.pt_shop_edit).performClick();
        AppHost.settle();
        View shop = ProfileTest.pushed(home, PtShopEditFragment.class);
        shop.findViewById(R.id.pt_map_address_box).performClick();
        Activity map = follow(home, PtMapActivity.class);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        assertPoint(39900000, 116400000, centre(mapView));
        GeoPoint tapped = tapBeside(mapView);
        map.findViewById(R.id.txt_title_right).performClick();
        returnResult(map, home);
        assertEquals("已标记", ShopTest.text(shop, R.id.pt_map_address));
        shop.findViewById(R.id.pt_shop_next).performClick();
        AppHost.settle();
        // Saving the shop pops its fragment, so no PtShopEditFragment is pushed any more.
        assertNull(ProfileTest.pushed(home, PtShopEditFragment.class));
        assertEquals(latlng(tapped), PtUtil.profile.LatLng);
    }

    @Test
    public void withoutAStoredPointTheMapOpensAtTheCurrentOne() throws Exception {
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ValidateTest.signIn(this, home, "13912345678");
        Activity edit = follow(home, PtProfileEditActivity.class);
        Activity map = openMap(edit);
        // With no stored point the map centres on the current fix: 31.23,121.47 becomes
        // 31230000,121470000.
        fix(31.23, 121.47);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        assertPoint(31230000, 121470000, centre(mapView));
        // Tapping the exact centre picks the current point, enough to enable confirm.
        ProfileTest.tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
        AppHost.settle();
        map.findViewById(R.id.txt_title_right).performClick();
        returnResult(map, edit);
        assertEquals("已标记", ProfileTest.text(edit, R.id.pt_map_address));
    }

    @Test
    public void tappingTheMarkerOrLeavingTheMapKeepsTheStoredPoint() throws Exception {
        Activity home = signIn(profile(0));
        Activity edit = openEditor(home);
        Activity map = openMap(edit);
        MapView mapView = (MapView) map.findViewById(R.id.bmapView);
        View confirm = map.findViewById(R.id.txt_title_right);
        // Ten pixels above the centre hits the stored point's marker, which only shows a toast and
        // leaves confirm hidden.
        ProfileTest.tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2 - 10);
        AppHost.settle();
        assertTrue(showedToast("店铺位置"));
        assertFalse(confirm.isShown());

        tapBeside(mapView);
        assertTrue(confirm.isShown());
        // Leaving with the left title button drops the tapped point, so saving keeps the stored
        // 39.9,116.4.
        map.findViewById(R.id.btn_title_left).performClick();
        returnResult(map, edit);
        save(edit, home);
        assertEquals("39.9,116.4", PtUtil.profile.LatLng);
    }

    /** A complete profile in 北京 at 39.9,116.4 whose device is to report its location every so many minutes. */
    private static JSONObject profile(int minutes) throws Exception {
        // The map tests pass 0 minutes, so no reporting runs while they tap.
        return new JSONObject("{\"user_type\":1,\"latlng_time\":" + minutes + "," + ProfileTest.COMPLETE + "}");
    }

    /** Signs in with the SMS code on the profile tab as the worker whose profile the backend keeps. */
    private Activity signIn(JSONObject profile) throws Exception {
        server.addUser("13800138000", 20041, "token-1", "session-1", profile);
        Activity home = follow(launchIn("北京", 12), PtStartActivity.class);
        ValidateTest.signIn(this, home, "13800138000");
        return home;
    }

    /** Lets the reporting's first turn, a second after it starts, ask for a fix. */
    private static void waitForReport() throws InterruptedException {
        // Sleeps real time past the one-second delay, then settles so the queued work runs.
        Thread.sleep(1500);
        AppHost.settle();
    }

    private void fix(double latitude, double longitude) throws InterruptedException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Stamps the fix with the current wall-clock and elapsed-realtime values, so it reads as a
        // fresh fix.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        AppHost.settle();
    }

    /** Opens the profile editor and leaves it unchanged: the tab fetches the profile again. */
    private void refetch(Activity home) throws InterruptedException {
        Activity edit = openEditor(home);
        // Finished unchanged, the editor returns to home, whose profile tab fetches again.
        edit.finish();
        returnResult(edit, home);
    }

    private Activity openEditor(Activity home) throws InterruptedException {
        home.findViewById(R.id.pt_profile_edit).performClick();
        return follow(home, PtProfileEditActivity.class);
    }

    private Activity openMap(Activity edit) throws InterruptedException {
        edit.findViewById(R.id.pt_map_address_box).performClick();
        return follow(edit, PtMapActivity.class);
    }

    private void save(Activity edit, Activity home) throws InterruptedException {
        edit.findViewById(R.id.pt_profile_next).performClick();
        AppHost.settle();
        // A successful save closes the editor, and only then can its result reach home.
        assertTrue(edit.isFinishing());
        returnResult(edit, home);
    }

    /** Taps the map beside its centre and lets the address arrive; returns the point tapped. */
    private static GeoPoint tapBeside(MapView mapView) throws InterruptedException {
        // The point 100 px right of and 60 px above the centre stays clear of the marker just
        // above the centre; it is computed before the tap because the map recentres on the tapped
        // point.
        int x = mapView.getWidth() / 2 + 100;
        int y = mapView.getHeight() / 2 - 60;
        GeoPoint point = mapView.getProjection().fromPixels(x, y);
        ProfileTest.tap(mapView, x, y);
        AppHost.settle();
        return point;
    }

    /** The point as the editors keep it, "lat,lng" in degrees. */
    private static String latlng(GeoPoint point) {
        // Uses Java's double-to-string form, so 39900000 and 116400000 give "39.9,116.4".
        return point.getLatitudeE6() / 1e6 + "," + point.getLongitudeE6() / 1e6;
    }

    private static GeoPoint centre(MapView mapView) {
        return mapView.getProjection().fromPixels(mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    private static void assertPoint(int latitudeE6, int longitudeE6, GeoPoint point) {
        assertEquals(latitudeE6, point.getLatitudeE6());
        assertEquals(longitudeE6, point.getLongitudeE6());
    }
}
