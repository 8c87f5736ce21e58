package com.prideza.airbubblesinterface;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * Not a test: the README's start. Opens MainActivity in Robolectric, the app's host here, with the
 * location permission granted and one last known fix in Beijing, runs the main looper until the
 * stations of the visible box have come from the AQI server (stubs/AqiServer.java must be running),
 * prints each marker and writes target/screen.png. Run: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address place = new Address(Locale.getDefault());
        place.setLocality("Beijing");
        DeviceGeocoder.addresses = List.of(place);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AMap aMap = ((MapView) activity.findViewById(R.id.map)).getMap();
        List<Marker> markers = List.of();
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            markers = aMap.getMapScreenMarkers();
            if (!markers.isEmpty() && markers.stream().noneMatch(m -> "unknown".equals(m.getTitle()))) {
                break;
            }
        }

        System.out.println("Visible box: " + aMap.getProjection().getVisibleRegion().latLngBounds);
        List<String> stations = Files.readAllLines(Path.of("stubs/stations.csv"));
        for (Marker marker : markers) {
            // The AQI is drawn into the bubble, so it is read back from the station at that position.
            String aqi = stations.stream().map(s -> s.split(",")).filter(s -> !s[0].startsWith("#")
                    && Double.parseDouble(s[1]) == marker.getPosition().latitude
                    && Double.parseDouble(s[2]) == marker.getPosition().longitude).map(s -> s[0]).findFirst().orElse("?");
            System.out.println("Marker: AQI " + aqi + " | " + marker.getSnippet() + " | " + marker.getTitle() + " | " + marker.getPosition());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
