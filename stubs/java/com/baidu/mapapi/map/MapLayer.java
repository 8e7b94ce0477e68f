// Stand-in for the Baidu map SDK enum MapLayer: the map's layers (only the my-location layer is used).
package com.baidu.mapapi.map;

public enum MapLayer {
    MAP_LAYER_LOCATION
}
