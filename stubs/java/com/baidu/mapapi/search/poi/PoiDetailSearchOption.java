// Stand-in for the Baidu search SDK class PoiDetailSearchOption: the uids (comma separated) of the
// places to look up.
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
    String poiUids;

    public PoiDetailSearchOption poiUids(String poiUids) {
        this.poiUids = poiUids;
        return this;
    }
}
