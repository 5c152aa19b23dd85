/*
 * Stand-in for the Urban Airship SDK's UAirship, which is not served here: takeOff makes the
 * shared instance, which holds the push manager, analytics, named user and deep link listener.
 * Its servers can't be had: nothing is sent.
 */
package com.urbanairship;

import android.app.Application;
import android.util.Log;

import com.urbanairship.actions.DeepLinkListener;
import com.urbanairship.analytics.Analytics;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship sharedAirship;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final AirshipConfigOptions options;
    private final PushManager pushManager = new PushManager();
    private final Analytics analytics = new Analytics();
    private final NamedUser namedUser = new NamedUser();
    private DeepLinkListener deepLinkListener;

    private UAirship(AirshipConfigOptions options) {
        this.options = options;
    }

    public static void takeOff(Application application, AirshipConfigOptions options) {
        Log.i("UAirship", "Take off with app key " + (options.inProduction ? options.productionAppKey : options.developmentAppKey));
        // Each call replaces the shared instance and all its state; the SDK allows takeOff only
        // once per process.
        sharedAirship = new UAirship(options);
        for (OnReadyCallback callback : pendingCallbacks)
            callback.onAirshipReady(sharedAirship);
        pendingCallbacks.clear();
    }

    public static UAirship shared() {
        if (sharedAirship == null)
            throw new IllegalStateException("UAirship.takeOff must be called first");
        return sharedAirship;
    }

    /**
     * Calls back once takeOff has made the shared instance
     */
    public static void shared(OnReadyCallback callback) {
        if (sharedAirship != null)
            callback.onAirshipReady(sharedAirship);
        else
            pendingCallbacks.add(callback);
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return options;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }

    public void setDeepLinkListener(DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    public DeepLinkListener getDeepLinkListener() {
        return deepLinkListener;
    }
}
