/* Stand-in for Baidu map SDK's UiSettings: the map's gesture and control switches. */
package com.baidu.mapapi.map;

public class UiSettings {
    boolean compassEnabled;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
