/*
 * Counts started activities to report foreground changes through one callback. Only the 0→1 and
 * 1→0 transitions fire it, so moving between the app's own activities reports nothing, because the
 * next activity starts before the previous one stops.
 */
package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * Tells when the app comes to the foreground (true: its first activity starts) and goes to the
 * background (false: its last activity stops)
 */
public class AppActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final IRunnableWith<Boolean> onForegroundChange;

    /**
     * Number of activities that have started and not yet stopped. Example: A starts (1, fires
     * true), B starts (2), A stops (1), B stops (0, fires false).
     */
    private int startedActivities;

    public AppActivityLifeCycleCallbacks(IRunnableWith<Boolean> onForegroundChange) {
        this.onForegroundChange = onForegroundChange;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0)
            onForegroundChange.run(true);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0)
            onForegroundChange.run(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
