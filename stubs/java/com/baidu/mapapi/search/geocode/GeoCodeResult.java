/* Stand-in for Baidu search SDK's GeoCodeResult: the point found for an address. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    private final LatLng location;

    GeoCodeResult(LatLng location) {
        super(location);
        this.location = location;
    }

    public LatLng getLocation() {
        return location;
    }
}
