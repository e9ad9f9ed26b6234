/* Stand-in for Baidu search SDK's TransitRouteResult. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A transit route answer. The app plans only driving routes, so none is produced.
 */
public class TransitRouteResult extends SearchResult {
}
