/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): its
 * implementation artifact is not served on any registry. Only the members the app calls; it
 * sends nothing.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out in-memory trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
