package com.prideza.airbubblesinterface;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for the device's geocoder: every Geocoder that the app creates answers with these
 * addresses (Robolectric's own shadow answers only on the instance it was given).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(addresses);
    }
}
