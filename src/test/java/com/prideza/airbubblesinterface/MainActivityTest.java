/*
 * Each test builds MainActivity with Robolectric and checks one thing a user sees: the start-up
 * screens, the map threads across pause and resume, centring after the location permission,
 * loading stations from a local HTTP server, and the search and info buttons. DeviceGeocoder
 * answers for every Geocoder, so a test sets DeviceGeocoder.addresses before the code that
 * geocodes runs. Work posted to the main looper waits until a test runs it with idle or idleFor,
 * so the waits are loops around idleFor. The helpers at the end read the map through the MapView
 * at R.id.map and build locations and addresses.
 */
package com.prideza.airbubblesinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.VisibleRegion;
import com.android.volley.NetworkDispatcher;
import com.prideza.airbubblesinterface.maps.cn.MapsFragmentCn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * One test a job, through MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * MainActivity adds MapsFragmentCn under android.R.id.content and shows KickstarterDialog in
     * onCreate; that dialog is recognised by its ibKickstarter button, and the share button must
     * start hidden.
     */
    @Test
    public void startShowsTheMapScreenAndTheKickstarterDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MapsFragmentCn);
        assertNotNull(activity.findViewById(R.id.map));
        assertEquals(View.GONE, activity.findViewById(R.id.ibShare).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ibKickstarter));
    }

    @Test
    public void theMapStopsWhenTheScreenPausesAndStartsAgainOnResume() throws Exception {
        // Threads alive from earlier tests' maps are recorded first, so the set difference holds
        // only the threads this activity's map started.
        Set<Thread> others = mapThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> started = mapThreads();
        started.removeAll(others);
        assertFalse(started.isEmpty());
        // After pause each started thread must end; join waits up to 5 seconds for each, and the
        // thread's name labels a failure.
        controller.pause();
        for (Thread thread : started) {
            thread.join(5000);
            assertFalse(thread.getName(), thread.isAlive());
        }
        controller.resume();
        // The old threads are dead by now, so any TaskRun thread outside the first snapshot is one
        // that resume started.
        Set<Thread> restarted = mapThreads();
        restarted.removeAll(others);
        assertFalse(restarted.isEmpty());
    }

    @Test
    public void grantingThePermissionCentresOnTheMostAccurateFix() {
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Two last-known locations compete: GPS at 39.90, 116.40 with accuracy 65 m and network at
        // 31.23, 121.47 with 20 m; the smaller radius is the more accurate, so the camera must end
        // on the network location at zoom 10.
        setFix(LocationManager.GPS_PROVIDER, 39.90, 116.40, 65);
        setFix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47, 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // No permission is granted at start, so the activity has asked for fine location; the test
        // grants it and delivers the result itself, since Robolectric shows no permission prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(FINE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Two seconds of looper time let the posted camera move finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertCamera(map(activity), 31.23, 121.47);
    }

    @Test
    public void aStoppedCameraLoadsTheStationsOfTheVisibleBox() throws Exception {
        List<String> queries = Collections.synchronizedList(new ArrayList<>());
        // Port 8765 is the one AqiServer listens on, so the app's requests reach this handler,
        // which records each query and answers two stations, AQI 42 and AQI 160.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/currentInBox", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("[{\"aqi\":42,\"latitude\":39.91,\"longitude\":116.41},"
                    + "{\"aqi\":160,\"latitude\":39.89,\"longitude\":116.39}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
            setFix(LocationManager.GPS_PROVIDER, 39.90, 116.40, 10);
            // The geocoder names every place Beijing, so each marker's title changes from unknown
            // to Beijing.
            DeviceGeocoder.addresses = List.of(place("Beijing", 0, 0));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AMap aMap = map(activity);
            // Keyed by snippet, so the two stations must fall into two categories for the map to
            // reach size 2.
            Map<String, String> markers = new TreeMap<>();
            // Waits up to 15 seconds of real time: each round runs 100 ms of looper time and
            // sleeps 50 ms so Volley's network threads can answer, and it stops once both markers
            // are there and titled.
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                markers.clear();
                for (Marker marker : aMap.getMapScreenMarkers()) {
                    markers.put(marker.getSnippet(), marker.getTitle());
                }
                if (markers.size() == 2 && !markers.containsValue("unknown")) break;
            }
            // Every later camera stop goes through the same request queue.
            long dispatchers = volleyDispatchers();
            int asked = queries.size();
            aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
            // Zooming to 11 stops the camera again; the loop waits until the server has seen at
            // least one more query.
            for (long end = System.currentTimeMillis() + 15000; queries.size() == asked && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(queries.size() > asked);
            // RequestQueue.start launches its own NetworkDispatcher threads, so a second queue
            // would raise this count.
            assertEquals(dispatchers, volleyDispatchers());

            // The markers were read before the zoom: AQI 42 gives GOOD and 160 gives UNHEALTHY,
            // both titled Beijing.
            assertEquals(Map.of("GOOD", "Beijing", "UNHEALTHY", "Beijing"), markers);
            // nearRight gives the south-east corner and farLeft the north-west one, in the order
            // seLat, nwLng, nwLat, seLng that the app's query must match exactly.
            VisibleRegion box = aMap.getProjection().getVisibleRegion();
            // Requests of earlier tests' maps may reach this server too: one of them must be this box.
            assertTrue(queries.toString(), queries.contains(String.format(Locale.ROOT, "seLat=%s&nwLng=%s&nwLat=%s&seLng=%s",
                    box.nearRight.latitude, box.farLeft.longitude, box.farLeft.latitude, box.nearRight.longitude)));
        } finally {
            // Stopped in finally so the port is free for later tests even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theSearchButtonMovesTheCameraToTheGeocodedPlace() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceGeocoder.addresses = List.of(place("Shanghai", 31.23, 121.47));
        activity.findViewById(R.id.ibSearch).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.etSearch)).setText("Shanghai");
        search.findViewById(R.id.btnSearch).performClick();
        // Two seconds of looper time run the posted result and the camera move; assertCamera also
        // expects zoom 10, and the dialog must be dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertCamera(map(activity), 31.23, 121.47);
        assertTrue(!search.isShowing());
    }

    @Test
    public void theInfoButtonOpensInfoDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ibInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertNotNull(info.findViewById(R.id.btnInfoClose));
    }

    /** The AMap SDK's own tile threads. */
    private static Set<Thread> mapThreads() {
        Set<Thread> threads = new HashSet<>();
        // getAllStackTraces gives a snapshot of the live threads; only those whose name starts
        // with TaskRun are kept.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("TaskRun")) threads.add(thread);
        }
        return threads;
    }

    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static AMap map(MainActivity activity) {
        return ((MapView) activity.findViewById(R.id.map)).getMap();
    }

    /**
     * Both callers expect zoom 10; coordinates must match within 0.001 degrees, about 100 m of
     * latitude.
     */
    private static void assertCamera(AMap aMap, double latitude, double longitude) {
        CameraPosition camera = aMap.getCameraPosition();
        assertEquals(latitude, camera.target.latitude, 1e-3);
        assertEquals(longitude, camera.target.longitude, 1e-3);
        assertEquals(10f, camera.zoom, 0.01f);
    }

    private static void setFix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The accuracy is a radius in metres, which is what decides between the GPS and network
        // locations.
        location.setAccuracy(accuracy);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(provider, location);
    }

    private static Address place(String locality, double latitude, double longitude) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
