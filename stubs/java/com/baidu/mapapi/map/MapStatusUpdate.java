// Stand-in for the Baidu map SDK class MapStatusUpdate: a change to apply to a BaiduMap's status.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
