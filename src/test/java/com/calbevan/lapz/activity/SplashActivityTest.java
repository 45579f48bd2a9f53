/*
 * Covers four routes out of the splash screen. With no user it opens the entry screen after about
 * three seconds, and with no network it shows a dialog and opens nothing. With a signed-in user it
 * loads that user's liked projects into Constants.likedList and opens home. With a deleted session
 * it logs out and restarts itself with a restart flag, and that restart leads to entry. Timing is
 * driven by idle on the main looper, and until covers the backend calls.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends BackendTest {

    @Test
    public void withoutUserOpensEntryAfterDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 2.9 s, but something has at 3.1 s. So the launch delay falls
        // between those two points.
        idle(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        idle(200);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutNetworkShowsDialogAndOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after create but before start and resume. Any connectivity check
        // made on those steps therefore finds no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = controller.start().resume().get();
        idle(5000);

        assertEquals(splash.getString(R.string.dialog_internet_message), dialogMessage());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signedInLoadsLikesThenOpensHome() throws Exception {
        ParseUser user = signIn(unique("splash"));
        String projectId = ParseRest.create("Project", new JSONObject().put("projectName", unique("liked")));
        ParseRest.create("Like", new JSONObject().put("likedByUser", ParseRest.pointer("_User", user.getObjectId()))
                .put("project", ParseRest.pointer("Project", projectId)));
        // likedList is static and shared, so it is cleared first. Afterwards it must hold exactly
        // this one project id.
        Constants.likedList.clear();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Constants.likedList.size());
        assertEquals(projectId, Constants.likedList.get(0));
    }

    @Test
    public void invalidSessionLogsOutAndRestartsToEntry() throws Exception {
        ParseUser user = signIn(unique("expired"));
        // Deleting the user's sessions on the server leaves the local user signed in, but with a
        // token the backend no longer has.
        ParseRest.deleteWhere("_Session", new JSONObject().put("user", ParseRest.pointer("_User", user.getObjectId())));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(3000);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent restart = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent targets SplashActivity itself and carries restart=true.
        assertTrue(restart.getBooleanExtra("restart", false));
        assertNull(ParseUser.getCurrentUser());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // Started from that intent, the second splash opens entry without any idle time, because
        // no user is signed in any more.
        assertEquals(EntryActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
