/*
 * A plain Activity is built for each test instance, and the tests call the app's classes directly:
 * MapsCnPresenter for parsing, MapsUtilCn on a bare MapView for markers and info windows,
 * MapSearchCn, and KickstarterDialog with Preferences. Geocoder calls go to DeviceGeocoder, and
 * idle runs the main looper's due tasks so posted titles and search results take effect before
 * each assertion.
 */
package com.prideza.airbubblesinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.prideza.airbubblesinterface.data.local.MarkerList;
import com.prideza.airbubblesinterface.maps.cn.MapsCnPresenter;
import com.prideza.airbubblesinterface.model.MarkerAqi;
import com.prideza.airbubblesinterface.storage.Preferences;
import com.prideza.airbubblesinterface.utils.MapSearchCn;
import com.prideza.airbubblesinterface.utils.MapsUtilCn;
import com.prideza.airbubblesinterface.utils.Variables;
import com.prideza.airbubblesinterface.views.KickstarterDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules that the jobs rest on: parsing the stations, sorting them into categories, the search
 * dialog's refusals and the Kickstarter dialog's limits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class RulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void formMarkerListKeepsTheGoodEntriesAndSkipsMalformedOnes() throws Exception {
        // Five entries: a valid station with AQI 42, one whose aqi is the string x, one with no
        // aqi, a bare number 7 and a valid station with AQI 160; only the two valid ones remain,
        // in input order.
        MarkerList list = new MapsCnPresenter().formMarkerList(new JSONArray("[{\"aqi\":42,\"latitude\":39.9,"
                + "\"longitude\":116.4},{\"aqi\":\"x\",\"latitude\":1,\"longitude\":2},{\"latitude\":1,\"longitude\":2},"
                + "7,{\"aqi\":160,\"latitude\":31.2,\"longitude\":121.5}]"));

        assertEquals(2, list.getList().size());
        assertEquals(42, list.getList().get(0).getAqi());
        // Index 1 is the AQI 160 station, so order is kept across the skipped entries.
        assertEquals(121.5, list.getList().get(1).getLongitude(), 0);
    }

    @Test
    public void eachAqiGetsItsCategoryAndItsInfoWindowLayout() {
        activity.setContentView(R.layout.fragment_maps_cn);
        MapView mapView = activity.findViewById(R.id.map);
        mapView.onCreate(null);
        AMap aMap = mapView.getMap();
        // Every marker goes at the camera target so it is on screen for getMapScreenMarkers.
        LatLng target = aMap.getCameraPosition().target;
        // The geocoder runs at once, so each title is set by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Address beijing = new Address(null);
        beijing.setLocality("Beijing");
        DeviceGeocoder.addresses = List.of(beijing);
        // Each row is AQI, expected snippet and expected colour; the pairs 50/51, 100/101,
        // 150/151, 200/201 and 300/301 test both sides of the five category boundaries, and -1
        // shows a negative AQI still counts as good.
        Object[][] cases = {{-1, R.string.good, R.color.good}, {50, R.string.good, R.color.good},
                {51, R.string.moderate, R.color.moderate}, {100, R.string.moderate, R.color.moderate},
                {101, R.string.unhealthy_for_sensitive, R.color.unhealthy_for_sensitive},
                {150, R.string.unhealthy_for_sensitive, R.color.unhealthy_for_sensitive},
                {151, R.string.unhealthy, R.color.unhealthy}, {200, R.string.unhealthy, R.color.unhealthy},
                {201, R.string.very_unhealthy, R.color.very_unhealthy}, {300, R.string.very_unhealthy, R.color.very_unhealthy},
                {301, R.string.hazardous, R.color.hazardous}};
        for (Object[] c : cases) {
            // Clearing leaves the new marker as the only one, so index 0 is it.
            aMap.clear();
            new MapsUtilCn(activity, aMap).addMarker(new MarkerAqi((int) c[0], target.latitude, target.longitude));
            idle();
            Marker marker = aMap.getMapScreenMarkers().get(0);
            // The message names the AQI, so a failure says which row broke.
            assertEquals("AQI " + c[0], activity.getString((int) c[1]), marker.getSnippet());

            marker.showInfoWindow();
            idle();
            // The info window's views are looked up inside the MapView after the idle has let the
            // window appear.
            TextView condition = mapView.findViewById(R.id.tv_condition);
            assertEquals(marker.getSnippet(), condition.getText().toString());
            assertEquals("Beijing", ((TextView) mapView.findViewById(R.id.tv_place)).getText().toString());
            // The category colour sits on the parent of the condition text, as a ColorDrawable.
            assertEquals(activity.getColor((int) c[2]), ((ColorDrawable) ((View) condition.getParent()).getBackground()).getColor());
        }

        // A snippet of no category gets no contents, so the map shows its own window.
        aMap.addMarker(new MarkerOptions().position(target).snippet("none").title("t")).showInfoWindow();
        idle();
        assertNull(mapView.findViewById(R.id.tv_condition));
    }

    @Test
    public void searchNeedsANameAndAnAddress() {
        List<double[]> moves = new ArrayList<>();
        // The lambda records every position handed on, so an empty list means the camera would not
        // move.
        MapSearchCn mapSearchCn = new MapSearchCn(activity, (lat, lng) -> moves.add(new double[]{lat, lng}));
        mapSearchCn.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.etSearch);
        Address address = new Address(null);
        address.setLatitude(31.2);
        address.setLongitude(121.5);
        DeviceGeocoder.addresses = List.of(address);

        // Two spaces trim to empty, so nothing is geocoded although DeviceGeocoder holds an
        // address.
        field.setText("  ");
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
        assertTrue(moves.isEmpty());

        // Now the geocoder answers with no addresses, so nothing is handed on and the dialog stays
        // open for another try.
        DeviceGeocoder.addresses = List.of();
        field.setText("Nowhere");
        dialog.findViewById(R.id.btnSearch).performClick();
        idle();
        assertTrue(moves.isEmpty());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void kickstarterDialogShowsThreeTimesInAllUntilResetMemory() {
        // Each round builds a new dialog and shows it, but only three of the four reach the
        // screen.
        for (int i = 0; i < 4; i++) {
            KickstarterDialog kickstarterDialog = new KickstarterDialog(activity);
            kickstarterDialog.show();
            kickstarterDialog.dismiss();
        }
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // A new start reads the saved count, not the one left in memory.
        Variables.kickstarterTimesShown = 0;
        new KickstarterDialog(activity).show();
        assertEquals(3, ShadowDialog.getShownDialogs().size());

        // resetMemory clears the saved count, so the next dialog shows again, making four.
        new Preferences(activity).resetMemory();
        new KickstarterDialog(activity).show();
        assertEquals(4, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void kickstarterButtonsOpenThePageAndClose() {
        // Resetting first keeps the count below its limit, so this dialog is really shown.
        new Preferences(activity).resetMemory();
        new KickstarterDialog(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.ibKickstarter).performClick();
        // The Kickstarter button starts an ACTION_VIEW intent for the kickstarter_url string;
        // Robolectric records it instead of opening it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.kickstarter_url), intent.getDataString());

        dialog.findViewById(R.id.ibKickstarterClose).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
