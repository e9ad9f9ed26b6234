/* Stand-in for Baidu search SDK's ReverseGeoCodeResult. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * The address of a point. The app never asks for reverse geocoding, so none is produced.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
