/*
 * Calls App.init from onCreate, after super.onCreate, so every service exists before any activity
 * starts.
 */
package com.altero.pugpigbolt;

import android.app.Application;

/**
 * The Application that the manifest names: it sets the app's services up
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);
    }
}
