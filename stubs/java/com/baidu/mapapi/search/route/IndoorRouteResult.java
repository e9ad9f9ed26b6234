/* Stand-in for Baidu search SDK's IndoorRouteResult. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A indoor route answer. The app plans only driving routes, so none is produced.
 */
public class IndoorRouteResult extends SearchResult {
}
