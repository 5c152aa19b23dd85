/*
 * Writes a "Low memory" line to the app log when the system calls onLowMemory, and ignores
 * configuration changes.
 */
package com.altero.pugpigbolt.android;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.altero.pugpigbolt.App;

/**
 * Logs the system's memory warnings
 */
public class AppComponentCallbacks implements ComponentCallbacks {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        App.getLog().i("Low memory");
    }
}
