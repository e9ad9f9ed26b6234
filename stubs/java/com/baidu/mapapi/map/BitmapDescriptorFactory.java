/* Stand-in for Baidu map SDK's BitmapDescriptorFactory: makes marker images from resources. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored; Baidu's SDK decodes the resource into a bitmap.
        return new BitmapDescriptor();
    }
}
