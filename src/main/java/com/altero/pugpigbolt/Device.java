/*
 * Answers orientation and connectivity from the Context on every call instead of caching them.
 * Analytics events therefore pick up a rotation or network change made after start-up.
 */
package com.altero.pugpigbolt;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's state, read at each call
 */
public class Device {

    public enum OrientationState { Portrait, Landscape }

    public enum ConnectivityState { Offline, Wifi, Mobile }

    private final Context context;

    Device(Context context) {
        this.context = context;
    }

    public OrientationState getOrientationState() {
        int orientation = context.getResources().getConfiguration().orientation;
        // Any value other than landscape, including an undefined orientation, counts as portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? OrientationState.Landscape : OrientationState.Portrait;
    }

    public ConnectivityState getConnectivityState() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            return ConnectivityState.Offline;
        // A connected network that isn't Wi-Fi, such as mobile data or Ethernet, reports Mobile.
        return network.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityState.Wifi : ConnectivityState.Mobile;
    }
}
