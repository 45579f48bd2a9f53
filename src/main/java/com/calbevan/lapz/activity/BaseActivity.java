/*
 * Common base for activities that reports user actions to Firebase Analytics and to a Google
 * Analytics tracker. onCreate must run before sendTracker, because it stores the activity as
 * context, loads the tracker and gets the Firebase instance. The tracker field is static, so all
 * subclass instances share the last one loaded.
 */
package com.calbevan.lapz.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.customclasses.ParseUserLapz;

/**
 * Base activity having common , non repetitive code
 */
public class BaseActivity extends AppCompatActivity {

    public static Tracker tracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    protected FragmentActivity context;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        tracker = LapzApplication.getDefaultTracker();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public void sendTracker(String message) {
        if (mFirebaseAnalytics != null) {
            // The message itself becomes the Firebase event name, sent with no parameters.
            mFirebaseAnalytics.logEvent(message, null);
        } else {
            Log.d("FBNA","Fire base tracker null");
        }
        if (tracker != null) {
            String currentUsername = "";
            // When getCurrentUser returns null, the getUsername call throws and the name falls
            // back to NA.
            try {
                currentUsername = ParseUserLapz.getCurrentUser().getUsername();
            } catch (NullPointerException npe) {
                Log.d("BaseActivity:52", "Cannot get user");
                currentUsername = "NA";
            }
            // For user ann and message Home, the screen name becomes @ann -> Android -> Home.
            tracker.setScreenName("@" + currentUsername + " -> Android -> " + message);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } else {
            // Reloads the tracker and repeats the whole call, so the Firebase event above is
            // logged a second time.
            tracker = LapzApplication.getDefaultTracker();
            sendTracker(message);
        }

    }
}
