// Stand-in for the Baidu search SDK class PoiInfo: one place (point of interest).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String uid;
    public String name;
    public String city;
    public String area;
    public LatLng location;
}
