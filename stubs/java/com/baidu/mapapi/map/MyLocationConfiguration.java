/* Stand-in for Baidu map SDK's MyLocationConfiguration. */
package com.baidu.mapapi.map;

/**
 * How the user's position is shown (FOLLOWING keeps it at the map centre).
 */
public class MyLocationConfiguration {
    public enum LocationMode {
        FOLLOWING
    }

    public final LocationMode locationMode;

    /**
     * Ignores enableDirection and customMarker, which Baidu's SDK applies.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
    }
}
