/*
 * Gives fragment activities a Google Analytics screen-view helper. onCreate loads the shared
 * static tracker, and sendTracker names the screen and sends a hit, reloading the tracker and
 * retrying when it is null.
 */
package com.calbevan.lapz.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calbevan.lapz.application.LapzApplication;

/**
 * Base activity having common , non repetitive code
 */
public class BaseFragmentActivity extends FragmentActivity {

    public static Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = LapzApplication.getDefaultTracker();
    }

    public void sendTracker(String message) {
        if (tracker != null) {
            // For message Home, the screen name is DeviceType : Android -> Home, with no user
            // name.
            tracker.setScreenName("DeviceType : Android -> " + message);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            tracker = LapzApplication.getDefaultTracker();
            sendTracker(message);
        }

    }
}
