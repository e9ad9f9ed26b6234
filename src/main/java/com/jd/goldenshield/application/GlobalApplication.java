/*
 * Application subclass that keeps a process-wide singleton plus the current user and the last
 * location in memory. These values are null until a setter runs and do not survive the process.
 */
package com.jd.goldenshield.application;

import com.baidu.location.BDLocation;
import com.jd.goldenshield.bean.UserBean;

public class GlobalApplication extends MApplication {

    private static GlobalApplication instance;
    private UserBean userBean;
    private BDLocation locationBean;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null if it is called before this
        // onCreate runs.
        instance = this;
    }

    public static GlobalApplication getInstance() {
        return instance;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }

    public BDLocation getLocationBean() {
        return locationBean;
    }

    public void setLocationBean(BDLocation locationBean) {
        this.locationBean = locationBean;
    }
}
