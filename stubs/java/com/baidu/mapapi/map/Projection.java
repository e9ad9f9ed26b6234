/* Stand-in for Baidu map SDK's Projection. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between screen pixels of the MapView and map coordinates, linearly around the map centre (at zoom z
 * one pixel spans 360 / (256 * 2^z) degrees of longitude, and that times cos(latitude) degrees of latitude).
 */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        double degrees = map.degreesPerPixel();
        double cos = Math.cos(Math.toRadians(map.target.latitude));
        double dx = point.x - map.mapView.mapWidth() / 2.0;
        double dy = point.y - map.mapView.mapHeight() / 2.0;
        return new LatLng(map.target.latitude - dy * degrees * cos, map.target.longitude + dx * degrees);
    }

    public Point toScreenLocation(LatLng latLng) {
        double degrees = map.degreesPerPixel();
        double cos = Math.cos(Math.toRadians(map.target.latitude));
        double x = map.mapView.mapWidth() / 2.0 + (latLng.longitude - map.target.longitude) / degrees;
        double y = map.mapView.mapHeight() / 2.0 - (latLng.latitude - map.target.latitude) / (degrees * cos);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }
}
