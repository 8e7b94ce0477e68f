// Stand-in for the Baidu search SDK class PoiResult: the answer to a place search by area. The
// stand-in PoiSearch offers no such search (the app issues none), so no PoiResult is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    private List<PoiInfo> allPoi;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
