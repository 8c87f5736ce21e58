package com.prideza.airbubblesinterface.data.local;

import com.prideza.airbubblesinterface.model.MarkerAqi;

import java.util.ArrayList;
import java.util.List;

/**
 * The stations of one server response, in the order they came.
 */
public class MarkerList {

    private List<MarkerAqi> list = new ArrayList<>();

    public void append(MarkerAqi markerAqi) {
        list.add(markerAqi);
    }

    public List<MarkerAqi> getList() {
        return list;
    }
}
