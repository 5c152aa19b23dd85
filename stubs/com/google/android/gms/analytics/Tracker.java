/*
 * Stand-in for the Google Analytics SDK's Tracker. The service that receives hits can't be had:
 * send logs each hit, with the tracker's own parameters, and keeps it in the order sent as what
 * would be dispatched.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> parameters = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        parameters.put("trackingId", trackingId);
    }

    public void setAppVersion(String version) {
        parameters.put("appVersion", version);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        parameters.put("advertisingIdCollection", Boolean.toString(enabled));
    }

    public void setScreenName(String screenName) {
        parameters.put("screenName", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(parameters);
        all.putAll(hit);
        // The SDK queues hits and dispatches them to Google Analytics; nothing leaves the device
        // here.
        Log.i("GoogleAnalytics", "Hit " + all);
        hits.add(all);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}
