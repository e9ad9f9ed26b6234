/* Stand-in for Baidu map SDK's BitmapDescriptor: the image of a marker (kept as its resource id). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
