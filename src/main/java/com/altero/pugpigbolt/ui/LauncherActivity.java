package com.altero.pugpigbolt.ui;

import android.app.Activity;
import android.net.Uri;

/**
 * The app's first screen
 */
public class LauncherActivity extends Activity {

    /**
     * A deep link from a push notification, kept for the launcher to open
     */
    public static Uri futureDeepLink;
}
