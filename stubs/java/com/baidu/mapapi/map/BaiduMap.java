/* Stand-in for Baidu map SDK's BaiduMap. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of a MapView (overlays, centre and zoom, the user's position, traffic switch, info window) and its
 * listeners. A tap on the map calls onMarkerClick for the marker nearest to it within 30 px, else onMapClick
 * with the tapped point. Status updates apply at once.
 */
public class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    private static final int TAP_RADIUS = 30;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    final List<Overlay> overlays = new ArrayList<>();
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12f;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    boolean trafficEnabled;
    InfoWindow infoWindow;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds);
        } else {
            if (update.target != null) {
                target = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
            }
        }
        mapView.refresh();
    }

    /**
     * Applies at once through setMapStatus, whereas the SDK moves the map there in an animation.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        follow();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        follow();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        follow();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        mapView.refresh();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.getOverlay();
        overlays.add(overlay);
        mapView.refresh();
        return overlay;
    }

    /** Removes all overlays and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        mapView.refresh();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.showInfoView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.hideInfoView(infoWindow.view);
            infoWindow = null;
        }
    }

    double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    double metresPerPixel() {
        return degreesPerPixel() * 111320.0 * Math.cos(Math.toRadians(target.latitude));
    }

    void tap(float x, float y) {
        Marker nearest = null;
        double best = TAP_RADIUS;
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                Point p = projection.toScreenLocation(((Marker) overlay).position);
                double distance = Math.hypot(p.x - x, p.y - y);
                if (distance <= best) {
                    best = distance;
                    nearest = (Marker) overlay;
                }
            }
        }
        if (nearest != null) {
            if (onMarkerClickListener != null) {
                onMarkerClickListener.onMarkerClick(nearest);
            }
        } else if (onMapClickListener != null) {
            // Taps never reach onMapPoiClick in this stub, while the SDK calls it when a map POI
            // is tapped.
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private void follow() {
        if (myLocationEnabled && myLocationData != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            target = new LatLng(myLocationData.latitude, myLocationData.longitude);
        }
        mapView.refresh();
    }

    /** Centres the bounds and takes the largest zoom at which they fill at most 90% of the view. */
    private void fit(LatLngBounds bounds) {
        target = bounds.getCenter();
        double cos = Math.cos(Math.toRadians(target.latitude));
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double z = MAX_ZOOM;
        if (lngSpan > 0) {
            z = Math.min(z, log2(360.0 * mapView.mapWidth() * 0.9 / (256.0 * lngSpan)));
        }
        if (latSpan > 0) {
            z = Math.min(z, log2(360.0 * mapView.mapHeight() * 0.9 * cos / (256.0 * latSpan)));
        }
        zoom = (float) Math.max(MIN_ZOOM, z);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
