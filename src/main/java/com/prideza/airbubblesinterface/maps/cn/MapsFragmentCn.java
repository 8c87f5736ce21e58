package com.prideza.airbubblesinterface.maps.cn;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.prideza.airbubblesinterface.R;
import com.prideza.airbubblesinterface.data.local.MarkerList;
import com.prideza.airbubblesinterface.data.network.NetworkCn;
import com.prideza.airbubblesinterface.model.MarkerAqi;
import com.prideza.airbubblesinterface.utils.MapSearchCn;
import com.prideza.airbubblesinterface.utils.MapsUtilCn;
import com.prideza.airbubblesinterface.views.InfoDialog;

import java.util.List;

import org.json.JSONArray;

/**
 * Map screen built on AMap. Each time the camera stops, it clears the markers and requests the AQI
 * stations inside the visible region. Location and search only move the camera, and that movement
 * starts the reload.
 */
public class MapsFragmentCn extends Fragment implements View.OnClickListener, NetworkCn.NetworkResponse,
        LocationSource, AMap.OnCameraChangeListener, MapSearchCn.AMapSearchUpdate{

    //UI
    private View view;
    private MapView mMapView;
    private AMap aMap;
    //Local
    private Context context;
    private InfoDialog infoDialog;
    private MapSearchCn mapSearchCn;
    //Network
    private NetworkCn networkCn;
    //Utils
    private MapsUtilCn mapsUtilCn;
    //Presenter - MVP
    private MapsCnPresenter mapsCnPresenter;
    private static final String TAG = "MapsFragmentCn";

    /**
     * Inflates the layout and creates the map view
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = inflater.inflate(R.layout.fragment_maps_cn, container, false);
        context = getContext();
        mMapView = view.findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before init() calls getMap().
        mMapView.onCreate(savedInstanceState);
        // Runs after view and context are set, because init() uses both.
        init();
        return view;

    }

    /**
     * The MapView is resumed, paused and destroyed with the fragment and its view.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMapView.onDestroy();
    }

    /**
     * Used to initialise the Fragment
     */
    private void init(){
        //Presenter
        mapsCnPresenter = new MapsCnPresenter();
        //Network
        networkCn = new NetworkCn(context, this);
        //Local
        infoDialog = new InfoDialog(context);
        mapSearchCn = new MapSearchCn(context, this);
        ImageButton ibInfo = view.findViewById(R.id.ibInfo);
        ibInfo.setOnClickListener(this);
        ImageButton ibGps = view.findViewById(R.id.ibGps);
        ibGps.setOnClickListener(this);
        ImageButton ibShare = view.findViewById(R.id.ibShare);
        ibShare.setOnClickListener(this);
        // The share button is hidden and its click case does nothing.
        ibShare.setVisibility(View.GONE);
        ImageButton ibSearch = view.findViewById(R.id.ibSearch);
        ibSearch.setOnClickListener(this);
        // Map setup and the location request run only while aMap is unset for this fragment
        // instance.
        if (aMap == null) {
            aMap = mMapView.getMap();
            // Must run before the permission check, so listeners and mapsUtilCn exist before the
            // camera first moves.
            mapInit();
            //Locate the user if permission is granted, otherwise request it
            marshmallowRequestLocationPermission();
        }
    }

    /**
     * Used to check the for permission from the user for the GPS
     */
    private void marshmallowRequestLocationPermission(){
        //Check for the permission
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            aMap.setMyLocationEnabled(true);
            findMyLocation();
        } else {
            //Display permission request; the fragment's own request brings the answer back to it
            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Used to get and set users center map location, after enabling GPS
     */
    private void findMyLocation(){
        // Uses the most accurate last known fix across enabled providers and never requests a
        // fresh one. With no fix, the camera stays where it is.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        List<String> providers = locationManager.getProviders(true);
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) continue;
            // A lower getAccuracy() is a smaller error radius: a 20 m fix replaces a 65 m one.
            if (location == null || l.getAccuracy() < location.getAccuracy()){
                location = l;
            }
        }
        //check if location is enabled and available
        if(location!=null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The animation ends in onCameraChangeFinish, which loads markers for the new area.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 10));
        }
    }

    /**
     * Used to initialise the AMap
     */
    private void mapInit(){
        aMap.setLocationSource(this);
        aMap.setOnCameraChangeListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in location button is off because ibGps does the same through the permission
        // check.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeWidth(5);
        aMap.setMyLocationStyle(myLocationStyle);
        mapsUtilCn = new MapsUtilCn(context, aMap);
    }

    /**
     * Callback method from Buttons on the UI
     * @param v v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibInfo:
                infoDialog.show();
                break;
            case R.id.ibSearch:
                mapSearchCn.show();
                break;
            case R.id.ibShare:
                break;
            case R.id.ibGps:
                marshmallowRequestLocationPermission();
                break;
        }
    }

    /**
     * Used to check the response from user for permission requests
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantedResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            //Code 1 - GPS
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Re-running the check now takes the granted branch, which enables the
                    // location layer and centres the camera.
                    marshmallowRequestLocationPermission();
                }
                break;
        }
    }

    /**
     * Callback method from NetworkCn
     * Contains the JSONArray from server
     * @param jsonArray jsonArray
     */
    @Override
    public void onNetworkResponse(JSONArray jsonArray){
        // Markers are added onto a map cleared when the camera last stopped. Each one starts its
        // own geocoder task.
        MarkerList markerList = mapsCnPresenter.formMarkerList(jsonArray);
        for (MarkerAqi markerAqi : markerList.getList()){
            mapsUtilCn.addMarker(markerAqi);
        }
    }

    //Method unused
    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
    }
    //Method unused
    @Override
    public void deactivate() {
    }

    //Method unused
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Callback method called when the position of the Camera stops moving
     * Clears all of the markers from the map and sends a new request to the server
     * @param cameraPosition cameraPosition
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Clearing first removes markers of the previous region before the new ones arrive.
        aMap.clear();
        networkCn.sendJSONArrayRequest(mapsCnPresenter.getVisibleRegion(aMap));
    }

    /**
     * Callback method called when the user searches a location
     * Updates the map center
     * @param lat lat
     * @param lng lng
     */
    @Override
    public void aMapSearchUpdate(double lat, double lng) {
        Log.d(TAG, "Search - lat: " + lat + " lng: " + lng);
        // Zoom 10 matches findMyLocation. The camera move triggers the marker reload.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));
    }
}
