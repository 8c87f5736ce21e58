/*
 * Builds a bounding-box query URL from a map's visible region, fetches a JSON array over HTTP with
 * Volley, and hands it to the callback given at construction. The constructor reads the URL head
 * and tail and creates the request queue, so sendJSONArrayRequest can then be called any number of
 * times. A successful response is logged and forwarded to NetworkResponse, while a failure is only
 * logged and the callback is not called.
 */
package com.prideza.airbubblesinterface.data.network;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.prideza.airbubblesinterface.R;

import org.json.JSONArray;

public class NetworkCn {

    private static final String TAG = "NETWORK_RESPONSE";
    private Context context;
    private String BASE_URL;
    private String END_URL;
    private NetworkResponse networkResponse;
    private RequestQueue requestQueue;

    public NetworkCn(Context context, NetworkResponse networkResponse) {
        this.context = context;
        this.networkResponse = networkResponse;
        init();
    }

    /**
     * The URL head and tail are read from string resources once, at construction, and the one
     * request queue that every request shares is made then too.
     */
    private void init(){
        BASE_URL = context.getResources().getString(R.string.base_url_cn);
        END_URL = context.getResources().getString(R.string.end_url);
        requestQueue = Volley.newRequestQueue(context);
    }

    public void sendJSONArrayRequest(VisibleRegion vRegion){
        // The URL is built on the calling thread before the worker starts, and the final local
        // lets the anonymous Runnable capture it.
        final String JSON_URL = getUrl(vRegion);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JsonArrayRequest arrayRequest = new JsonArrayRequest(JSON_URL,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(TAG, response.toString());
                                // Volley's default delivery runs this on the main thread, so the
                                // receiver may touch the map and views directly.
                                networkResponse.onNetworkResponse(response);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request ends here, so nothing is drawn for that region.
                        Log.e(TAG, error.toString());
                    }
                });
                requestQueue.add(arrayRequest);
            }
        });
        thread.start();
    }

    /**
     * farLeft gives the north-west corner and nearRight the south-east one, e.g. (40.0, 116.0) and
     * (39.5, 117.0) give "currentInBox?seLat=39.5&nwLng=116.0&nwLat=40.0&seLng=117.0" between
     * BASE_URL and END_URL.
     */
    private String getUrl(VisibleRegion vRegion){
        LatLng upperLeft = vRegion.farLeft;
        LatLng lowerRight = vRegion.nearRight;
        return BASE_URL + "currentInBox?seLat=" + lowerRight.latitude + "&nwLng=" + upperLeft.longitude +
                "&nwLat=" + upperLeft.latitude + "&seLng=" + lowerRight.longitude + END_URL;
    }

    /**
     * Called once for each successful request, with the parsed array.
     */
    public interface NetworkResponse{
        void onNetworkResponse(JSONArray jsonArray);
    }
}
