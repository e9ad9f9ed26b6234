/*
 * Tracks the activity that most recently came to the foreground, using lifecycle callbacks
 * registered when the application is created. Only a weak reference is held, so the tracked
 * activity can still be garbage collected. getResumedActivity filters out cleared and finishing
 * activities.
 */
package com.jd.goldenshield.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class MApplication extends Application {

    /** 当前处于前台的 Activity */
    private static WeakReference<Activity> resumedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Every resume replaces the reference, so the latest resumed activity wins even if
                // an earlier one is still alive.
                resumedActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only when the destroyed activity is the tracked one.
                // Destroying a background activity leaves the foreground one in place.
                if (resumedActivity != null && resumedActivity.get() == activity) {
                    resumedActivity = null;
                }
            }
        });
    }

    /**
     * 打开的 Activity 由 MyActivityManager 和上面的回调记录，这里不再另存
     */
    public void pushTask(WeakReference<Activity> task) {
    }

    /**
     * 最近一次进入前台且未销毁的 Activity，没有时返回 null
     */
    public static Activity getResumedActivity() {
        Activity activity = resumedActivity == null ? null : resumedActivity.get();
        // Pausing does not clear the reference, so a paused but not yet destroyed activity can
        // still be returned.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }
}
