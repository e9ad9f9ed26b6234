/* Stand-in for Baidu search SDK's BikingRouteResult. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A biking route answer. The app plans only driving routes, so none is produced.
 */
public class BikingRouteResult extends SearchResult {
}
