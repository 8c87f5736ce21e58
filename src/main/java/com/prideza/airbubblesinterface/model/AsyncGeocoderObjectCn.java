package com.prideza.airbubblesinterface.model;

import android.content.Context;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * What AsyncGeocoderCn needs to name one marker: a context for the Geocoder, the position and the
 * marker whose title it sets.
 */
public class AsyncGeocoderObjectCn {

    private Context context;
    private LatLng latLng;
    private Marker marker;

    public AsyncGeocoderObjectCn(Context context, LatLng latLng, Marker marker) {
        this.context = context;
        this.latLng = latLng;
        this.marker = marker;
    }

    public Context getContext() {
        return context;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Marker getMarker() {
        return marker;
    }
}
