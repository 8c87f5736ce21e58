package com.prideza.airbubblesinterface.maps.cn;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.VisibleRegion;
import com.prideza.airbubblesinterface.data.local.MarkerList;
import com.prideza.airbubblesinterface.model.MarkerAqi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns map state and server JSON into model objects for the fragment.
 */
public class MapsCnPresenter implements MapsCnContract.UserActionsListener{

    /**
     * Used to get the VisibleRegion from the AMap Projection
     * @param aMap aMap
     * @return VisibleRegion
     */
    @Override
    public VisibleRegion getVisibleRegion(AMap aMap){
        return aMap.getProjection().getVisibleRegion();
    }

    /**
     * Form the MarkerList from the Network response including all the markers
     * @param jsonArray jsonArray
     * @return MarkerList
     */
    @Override
    public MarkerList formMarkerList(JSONArray jsonArray){
        MarkerList markerList = new MarkerList();
        for (int i = 0; i < jsonArray.length(); i++){
            // The try is per element, so one malformed entry is skipped and the rest are still
            // kept.
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int aqi = jsonObject.getInt("aqi");
                double latitude = jsonObject.getDouble("latitude");
                double longitude = jsonObject.getDouble("longitude");
                MarkerAqi marker = new MarkerAqi(aqi, latitude, longitude);
                markerList.append(marker);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return markerList;
    }

}
