/* Stand-in for Baidu map SDK's UiSettings: the map's gesture and control switches. */
package com.baidu.mapapi.map;

public class UiSettings {
    UiSettings() {
    }

    /**
     * Does nothing; Baidu's SDK shows or hides the compass.
     */
    public void setCompassEnabled(boolean enabled) {
    }
}
