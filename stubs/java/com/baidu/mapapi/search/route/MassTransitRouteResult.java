/* Stand-in for Baidu search SDK's MassTransitRouteResult. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A mass transit route answer. The app plans only driving routes, so none is produced.
 */
public class MassTransitRouteResult extends SearchResult {
}
