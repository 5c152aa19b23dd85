/*
 * Reads the notification icon colour from the current config on each call, so a reloaded config
 * takes effect; it is black when the theme section omits it.
 */
package com.altero.pugpigbolt;

import android.graphics.Color;

/**
 * The app's colours, from the config's "theme" section
 */
public class Theme {

    public int getNotification_icon_colour() {
        return Color.parseColor(App.getConfig().theme().optString("notification_icon_colour", "#000000"));
    }
}
