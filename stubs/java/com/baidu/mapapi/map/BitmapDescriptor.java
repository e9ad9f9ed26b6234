/* Stand-in for Baidu map SDK's BitmapDescriptor: the image of a marker (markers are drawn as dots, so nothing of it is kept). */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
