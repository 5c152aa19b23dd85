/*
 * Writes info-level lines under the tag "App", formatting the arguments with String.format first.
 */
package com.altero.pugpigbolt;

import android.util.Log;

/**
 * The app's log, through android.util.Log
 */
public class Logger {

    static final String TAG = "App";

    public void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }
}
