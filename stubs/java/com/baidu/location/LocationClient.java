/* Stand-in for Baidu location SDK's LocationClient. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers fixes read from the system properties baidu.location.lat/lng/city/addr (defaults below) on the main
 * looper, once after start() and then every scanSpan ms while started when scanSpan >= 1000.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private BDLocation lastLocation;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            lastLocation = readFix();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(lastLocation);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    /**
     * The context is ignored in this stub, whereas the SDK's LocationClient uses it to reach its
     * location service.
     */
    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    private BDLocation readFix() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("baidu.location.lat", "37.4638")));
        location.setLongitude(Double.parseDouble(System.getProperty("baidu.location.lng", "121.4479")));
        // Always 30 here, whereas the SDK reports each fix's own accuracy.
        location.setRadius(30f);
        if (option.isNeedAddress) {
            location.setCity(System.getProperty("baidu.location.city", "烟台市"));
            location.setAddrStr(System.getProperty("baidu.location.addr", "山东省烟台市芝罘区南大街"));
        }
        return location;
    }
}
