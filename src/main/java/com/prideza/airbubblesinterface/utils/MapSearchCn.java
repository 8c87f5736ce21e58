/*
 * Builds a single Dialog in the constructor and reuses it for every show(). A click on the search
 * button trims the field's text and passes it to search, which asks the Geocoder for at most one
 * match and, once it answers, posts a task to the main looper that reports that place's latitude
 * and longitude to the AMapSearchUpdate and then closes the dialog.
 */
package com.prideza.airbubblesinterface.utils;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.prideza.airbubblesinterface.R;

import java.util.List;
import java.util.Locale;

/**
 * Dialog that geocodes a typed place name and hands its position to AMapSearchUpdate.
 */
public class MapSearchCn {

    private Context context;
    private AMapSearchUpdate aMapSearchUpdate;
    private Dialog dialog;
    private EditText etSearch;

    public MapSearchCn(Context context, AMapSearchUpdate aMapSearchUpdate) {
        this.context = context;
        this.aMapSearchUpdate = aMapSearchUpdate;
        // init reads context when it creates the Dialog, so it must run after both fields are set.
        init();
    }

    private void init() {
        dialog = new Dialog(context);
        dialog.setTitle(R.string.search);
        dialog.setContentView(R.layout.map_search_dialog);
        etSearch = dialog.findViewById(R.id.etSearch);
        Button btnSearch = dialog.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field of only spaces arrive as empty, so it starts no
                // geocoding.
                search(etSearch.getText().toString().trim());
            }
        });
    }

    public void show() {
        dialog.show();
    }

    /**
     * The geocoder answers on its own thread; the first address is handed on on the main thread.
     * An empty name searches nothing and a name with no address moves nothing.
     */
    private void search(String name) {
        if (name.isEmpty()) {
            return;
        }
        // The handler is bound to the main looper, whatever thread onGeocode runs on, so the
        // callback and the dismiss both happen on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Geocoder(context, Locale.getDefault()).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                // The dialog is left open here, so the user can change the name and try again.
                if (addresses.isEmpty()) {
                    return;
                }
                final Address address = addresses.get(0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        aMapSearchUpdate.aMapSearchUpdate(address.getLatitude(), address.getLongitude());
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public interface AMapSearchUpdate {
        void aMapSearchUpdate(double lat, double lng);
    }
}
