/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics.Tracker): not served on any
 * registry. It keeps the last screen name and counts hits in memory; it sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Records screen views in memory.
 */
public class Tracker {

    private String screenName;
    private int hitCount;

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Counts the hit; nothing is sent.
     */
    public synchronized void send(Map<String, String> params) {
        hitCount++;
    }

    public synchronized String getScreenName() {
        return screenName;
    }

    public synchronized int getHitCount() {
        return hitCount;
    }
}
