/*
 * Process-wide registry of open activities, held in a lazily created singleton. Activities are
 * pushed onto a stack and can all be finished together. getCurrentActivity uses the application's
 * resumed activity and falls back to the most recently pushed one when that is null.
 */
package com.jd.goldenshield.utils;

import android.app.Activity;

import com.jd.goldenshield.application.MApplication;

import java.util.Stack;

public class MyActivityManager {

    private static MyActivityManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    private MyActivityManager() {
    }

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // Removing first keeps each activity in the stack once and moves a re-pushed one to the
        // top.
        activityStack.remove(activity);
        activityStack.push(activity);
    }

    /**
     * 关闭所有保存的 Activity
     */
    public void popAllActivitys() {
        // Empties the stack while finishing, so a later call has nothing left to close.
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 当前前台的 Activity，没有时取最后保存的 Activity
     */
    public Activity getCurrentActivity() {
        Activity activity = MApplication.getResumedActivity();
        if (activity == null && !activityStack.isEmpty()) {
            activity = activityStack.peek();
        }
        return activity;
    }
}
