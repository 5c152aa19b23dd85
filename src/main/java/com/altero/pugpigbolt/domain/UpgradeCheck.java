/*
 * Reloads config.json on a new thread and swaps it in through App.setConfig. The volatile field
 * behind that call lets later getConfig calls on other threads see the new object.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.Config;

public class UpgradeCheck {

    /**
     * Reads the app's properties (its config) again, off the main thread
     */
    public static void schedulePropertiesUpdate() {
        final Context context = App.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.setConfig(Config.load(context));
            }
        }).start();
    }
}
