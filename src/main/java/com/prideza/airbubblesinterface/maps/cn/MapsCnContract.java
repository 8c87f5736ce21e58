package com.prideza.airbubblesinterface.maps.cn;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.VisibleRegion;
import com.prideza.airbubblesinterface.data.local.MarkerList;

import org.json.JSONArray;

/**
 * The contract between the map screen and its presenter.
 */
public interface MapsCnContract {

    interface UserActionsListener {

        VisibleRegion getVisibleRegion(AMap aMap);

        MarkerList formMarkerList(JSONArray jsonArray);
    }
}
