/* Stand-in for Baidu search SDK's WalkingRouteResult. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A walking route answer. The app plans only driving routes, so none is produced.
 */
public class WalkingRouteResult extends SearchResult {
}
