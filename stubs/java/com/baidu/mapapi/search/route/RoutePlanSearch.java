/* Stand-in for Baidu search SDK's RoutePlanSearch. */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;
import java.util.List;

/**
 * A driving route is the straight line between its two points, posted on the main looper (RESULT_NOT_FOUND when
 * an end has no point); destroy() drops the listener, so nothing is delivered after it.
 */
public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<DrivingRouteLine> lines = null;
        if (option.from != null && option.from.location != null && option.to != null && option.to.location != null) {
            // This stub builds one straight line from start to end without any network query,
            // unlike the Baidu SDK, which asks its server for a road route.
            lines = Collections.singletonList(new DrivingRouteLine(RouteNode.location(option.from.location),
                    RouteNode.location(option.to.location)));
        }
        final DrivingRouteResult result = new DrivingRouteResult(lines);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
