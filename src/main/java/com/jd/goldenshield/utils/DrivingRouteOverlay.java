/*
 * Draws a driving route on a Baidu map and can move the map to frame it. setData must be called
 * before addToMap or zoomToSpan; with no route set, both do nothing. Both take their points from
 * getPoints, so the drawn line and the framed area always cover the same points.
 */
package com.jd.goldenshield.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：在地图上画出一条驾车路线（路线本身加起点、终点标记），并能把地图缩放到整条路线可见。
 */
public class DrivingRouteOverlay {
    private final BaiduMap baiduMap;
    private DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    /**
     * 画出路线和起点、终点标记
     */
    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        // Added first, so the start and end markers added after it sit on top of the line.
        baiduMap.addOverlay(new PolylineOptions().points(getPoints()).color(0xAA3385FF).width(10));
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getStarting().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_online)));
        baiduMap.addOverlay(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_busy)));
    }

    /**
     * 缩放地图，使整条路线都在视野内
     */
    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        // The bounds grow to hold every point, so the camera move fits all of them on screen.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : getPoints()) {
            builder.include(point);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    private List<LatLng> getPoints() {
        // Holds only the starting and terminal locations, in that order, so the polyline is a
        // single segment between them.
        List<LatLng> points = new ArrayList<>();
        points.add(routeLine.getStarting().getLocation());
        points.add(routeLine.getTerminal().getLocation());
        return points;
    }
}
