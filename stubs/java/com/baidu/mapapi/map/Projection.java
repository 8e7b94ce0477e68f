// Stand-in for the Baidu map SDK class Projection: converts between view pixels and LatLng for
// the map status it was made from. The view centre shows the target; at zoom z one pixel covers
// 2^(18 - z) metres (Baidu's scale), mapped linearly around the target.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng target;
    private final int width;
    private final int height;
    private final double latPerPixel;
    private final double lngPerPixel;

    Projection(MapStatus status, int width, int height) {
        this.target = status.target;
        this.width = width;
        this.height = height;
        double metresPerPixel = Math.pow(2, 18 - status.zoom);
        latPerPixel = metresPerPixel / 110574d;
        lngPerPixel = metresPerPixel / (111320d * Math.cos(Math.toRadians(target.latitude)));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(target.latitude - (point.y - height / 2d) * latPerPixel,
                target.longitude + (point.x - width / 2d) * lngPerPixel);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(width / 2d + (latLng.longitude - target.longitude) / lngPerPixel),
                (int) Math.round(height / 2d - (latLng.latitude - target.latitude) / latPerPixel));
    }

    boolean isNear(LatLng latLng, float x, float y, float slop) {
        Point point = toScreenLocation(latLng);
        return Math.abs(point.x - x) <= slop && Math.abs(point.y - y) <= slop;
    }
}
