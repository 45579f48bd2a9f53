/*
 * Stand-in for Parse's Facebook sign-in utilities (com.parse.facebook.ParseFacebookUtils): not
 * served on any registry under this package, and Facebook sign-in needs Facebook's app and
 * servers. Every sign-in answers "not available"; it sends nothing.
 */
package com.parse.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.Collection;

/**
 * Facebook sign-in that is never available: no user is ever signed in or linked through it.
 */
public final class ParseFacebookUtils {

    private ParseFacebookUtils() {
    }

    public static void initialize(Context context) {
    }

    /**
     * Answers on the main thread with no user and a ParseException.
     */
    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions,
                                                            final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE,
                        "Facebook sign-in is not available"));
            }
        });
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean isLinked(ParseUser user) {
        return false;
    }
}
