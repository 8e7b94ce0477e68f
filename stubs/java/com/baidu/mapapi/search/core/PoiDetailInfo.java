// Stand-in for the Baidu search SDK class PoiDetailInfo: the details of one place (its location).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiDetailInfo {
    private final LatLng location;

    public PoiDetailInfo(LatLng location) {
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
