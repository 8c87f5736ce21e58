/*
 * Draws air-quality markers on an AMap. Each reading picks one of six marker layouts and a
 * matching severity label, the layout is rendered into a bitmap icon, and the marker is added with
 * a placeholder title. A background geocoder task is started for each marker, and it later
 * replaces that title with a city name. Each call also sets an info window adapter that picks one
 * of six info layouts by comparing the marker's snippet with the same severity strings, so the
 * band labels and the snippet text must stay in step.
 */
package com.prideza.airbubblesinterface.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.prideza.airbubblesinterface.R;
import com.prideza.airbubblesinterface.model.AsyncGeocoderObjectCn;
import com.prideza.airbubblesinterface.model.MarkerAqi;

public class MapsUtilCn {

    /**
     * The map that gets every marker and the info window adapter.
     */
    private AMap aMap;
    private Context context;

    public MapsUtilCn(Context context, AMap aMap) {
        this.context = context;
        this.aMap = aMap;
    }

    /**
     * Method is used for adding new marker to the AMap
     * @param markerAqi markerAqi
     */
    public void addMarker(MarkerAqi markerAqi) {
        final LatLng latLng = new LatLng(markerAqi.getLatitude(), markerAqi.getLongitude());
        int markerID;
        // Bands are inclusive: 0–50, 51–100, 101–150, 151–200, 201–300 and 301 and up, e.g. 120
        // gets layout 3 and the unhealthy_for_sensitive label.
        int value = markerAqi.getAqi();
        // Every branch below overwrites this value.
        String snippet = "GOOD";
        //Set the markerID and Message from the Value
        if (value >= 0 && value <= 50) {
            markerID = R.layout.custom_marker_layout_1;
            snippet = context.getResources().getString(R.string.good);
        } else if (value >= 51 && value <= 100) {
            markerID = R.layout.custom_marker_layout_2;
            snippet = context.getResources().getString(R.string.moderate);
        } else if (value >= 101 && value <= 150) {
            markerID = R.layout.custom_marker_layout_3;
            snippet = context.getResources().getString(R.string.unhealthy_for_sensitive);
        } else if (value >= 151 && value <= 200) {
            markerID = R.layout.custom_marker_layout_4;
            snippet = context.getResources().getString(R.string.unhealthy);
        } else if (value >= 201 && value <= 300) {
            markerID = R.layout.custom_marker_layout_5;
            snippet = context.getResources().getString(R.string.very_unhealthy);
        } else if (value >= 301) {
            markerID = R.layout.custom_marker_layout_6;
            snippet = context.getResources().getString(R.string.hazardous);
        } else {
            // Only negative readings reach here. They reuse the first layout but take the literal
            // "GOOD" as snippet, so the info window matches it only when R.string.good reads
            // exactly that.
            markerID = R.layout.custom_marker_layout_1;
            snippet = "GOOD";
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, this view is never shown; it is only rendered into the icon
        // bitmap.
        final View marker = inflater.inflate(markerID, null);
        TextView numTxt = marker.findViewById(R.id.num_txt);
        // Turns the int into text, e.g. 87 becomes "87".
        numTxt.setText(value + "");
        // The title starts as the placeholder string. The info window reads the title when it
        // opens, so it shows the city once the geocoder has set it.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .snippet(snippet)
                .title(context.getResources().getString(R.string.unknown))
                .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(context, marker)));
        Marker newMarker = aMap.addMarker(markerOptions);
        AsyncGeocoderObjectCn asyncGeocoderObject = new AsyncGeocoderObjectCn(context, latLng, newMarker);
        // The lookup runs off the main thread, and the title changes only when it returns a
        // non-empty name.
        new AsyncGeocoderCn().execute(asyncGeocoderObject);
        // The adapter is replaced on every call, and because each copy behaves the same, the
        // latest one serves all markers on the map.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null leaves the window frame to the map SDK, which then asks
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View v = null;
                // Each branch matches the snippet against one band label, so the six label strings
                // must differ from one another.
                if (marker.getSnippet().equals(context.getResources().getString(R.string.good))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_1, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                } else if (marker.getSnippet().equals(context.getResources().getString(R.string.moderate))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_2, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                } else if (marker.getSnippet().equals(context.getResources().getString(R.string.unhealthy_for_sensitive))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_3, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                } else if (marker.getSnippet().equals(context.getResources().getString(R.string.unhealthy))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_4, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                } else if (marker.getSnippet().equals(context.getResources().getString(R.string.very_unhealthy))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_5, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                } else if (marker.getSnippet().equals(context.getResources().getString(R.string.hazardous))) {
                    v = ((LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_window_6, null);
                    TextView tv_condition = v.findViewById(R.id.tv_condition);
                    tv_condition.setText(marker.getSnippet());
                    TextView tv_place = v.findViewById(R.id.tv_place);
                    tv_place.setText(marker.getTitle());
                }

                // Null when the snippet matches no band label.
                return v;
            }
        });
    }

    /**
     * Method used to create a Drawable from a custom layout
     * @param context context
     * @param view view
     * @return Returns value: Bitmap - method used to set the custom layout to the marker
     */
    private static Bitmap createDrawableFromView(Context context, View view) {
        // The cast on the next line requires the context to be an Activity; any other context
        // throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Lays the view out over the full screen size so that its children get positions before
        // drawing.
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the view's measured size, which must be above zero or createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // Paints the laid-out view onto the bitmap, which then becomes the marker icon.
        view.draw(canvas);
        return bitmap;
    }
}
