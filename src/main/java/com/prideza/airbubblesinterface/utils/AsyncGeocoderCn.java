package com.prideza.airbubblesinterface.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.prideza.airbubblesinterface.model.AsyncGeocoderObjectCn;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Resolves a place name for one marker off the main thread and writes it as the marker title.
 */
public class AsyncGeocoderCn extends AsyncTask<AsyncGeocoderObjectCn, Void, String> {

    /**
     * Stays empty when the lookup throws or finds no address, and is null when the address has
     * neither locality nor admin area. The marker then keeps its placeholder title.
     */
    private String retCity = "";
    private Marker marker;

    /**
     * doInBackground
     * Async Task to find the City from Latitude and Longitude
     * @param params params
     * @return Returns value : String - City
     */
    @Override
    protected String doInBackground(AsyncGeocoderObjectCn... params) {
        // Only the first parameter object is used.
        AsyncGeocoderObjectCn asyncGeocoderObjectCn = params[0];
        Context context = asyncGeocoderObjectCn.getContext();
        LatLng latLng = asyncGeocoderObjectCn.getLatLng();
        marker = asyncGeocoderObjectCn.getMarker();
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses = null;
        try {
            // One result is enough, because only the first address is read.
            addresses = gcd.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                retCity = addresses.get(0).getLocality();
                // Locality can be null; the admin area is the fallback, and it may be null too.
                if (retCity == null){
                    retCity = addresses.get(0).getAdminArea();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retCity;
    }

    /**
     * onPostExecute
     * @param s s
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        //Set the city found by the AsyncGeocoder as the marker title
        if (!TextUtils.isEmpty(s)) {
            marker.setTitle(s);
        }
    }
}
