/*
 * Stand-in for the Google Analytics SDK's GoogleAnalytics (its implementation is not served
 * here): one instance per application, which makes trackers and keeps them for a run to read.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Context application;
    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // A new instance replaces the old one whenever the application context differs, dropping
        // its trackers; the SDK keeps one instance per process.
        if (instance == null || instance.application != context.getApplicationContext())
            instance = new GoogleAnalytics(context.getApplicationContext());
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public List<Tracker> getTrackers() {
        return trackers;
    }
}
