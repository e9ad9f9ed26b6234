/* Stand-in for Baidu map SDK's MapPoi. */
package com.baidu.mapapi.map;

/**
 * A point of interest on the base map. The stand-in map draws no POIs, so none is ever handed to
 * OnMapClickListener.onMapPoiClick.
 */
public class MapPoi {
}
