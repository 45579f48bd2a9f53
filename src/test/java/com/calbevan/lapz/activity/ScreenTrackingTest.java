/*
 * Opens three screens and checks the screen name each one sets on the application's default
 * analytics Tracker. Login uses "@NA" before anyone signs in, forgot-password uses the signed-in
 * username, and home uses a device-type label. Together the three screens add three hits. Nothing
 * may be logged under the FBNA tag.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.application.LapzApplication;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class ScreenTrackingTest extends BackendTest {

    @Test
    public void screensReportTheirNameToTheAppsTracker() throws Exception {
        Tracker tracker = LapzApplication.getDefaultTracker();
        // The current hit count is taken as a baseline, so only hits from this test are counted.
        int hits = tracker.getHitCount();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("@NA -> Android -> Login", tracker.getScreenName());

        String name = unique("tracked");
        signIn(name);
        Robolectric.buildActivity(ForgotPasswordActivity.class).create();
        assertEquals("@" + name + " -> Android -> Forgot Password", tracker.getScreenName());

        Robolectric.buildActivity(HomeActivity.class).create();
        assertEquals("DeviceType : Android -> Home Page", tracker.getScreenName());
        assertEquals(hits + 3, tracker.getHitCount());
        assertTrue("every screen logs to Firebase", ShadowLog.getLogsForTag("FBNA").isEmpty());
    }
}
