/*
 * Checks the unread-message toast that the dashboard and search screens show by polling the
 * backend. Two admin messages are seeded for a new user, and the dashboard reports "2 unread
 * messages". After the conversation screen has listed them, the search screen shows nothing until
 * a third message arrives and then reports "1 unread message". Once the search screen is
 * destroyed, six seconds pass without any toast.
 */
package com.calbevan.lapz.activity;

import static com.calbevan.lapz.activity.SayHelloActivityTest.admin;
import static com.calbevan.lapz.activity.SayHelloActivityTest.seedMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Utilities.getUnreadCount / shutDownScheduler on DashBoardMainActivity and SearchMainActivity. */
public class UnreadCountTest extends BackendTest {

    /** Runs the main looper for about the given real time, so background polls can post their toasts. */
    private static void runFor(long millis) throws InterruptedException {
        // Alternates 10 ms of looper time with 20 ms of real sleep, so work finishing on other
        // threads gets its posted callbacks run in between.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(10);
            Thread.sleep(20);
        }
    }

    @Test
    public void showsUnreadCountUntilConversationIsReadAndStopsOnDestroy() throws Exception {
        String name = unique("unread");
        String me = signIn(name).getObjectId();
        String adminId = admin();
        long now = System.currentTimeMillis();
        seedMessage("admin", adminId, name, me, "first", now - 60_000);
        seedMessage("admin", adminId, name, me, "second", now - 30_000);
        // commit writes the preference synchronously, so the value is in place before the
        // dashboard is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_previously_started), true)
                .commit();

        ActivityController<DashBoardMainActivity> dashboard = Robolectric.buildActivity(DashBoardMainActivity.class).setup();
        until(() -> "2 unread messages".equals(ShadowToast.getTextOfLatestToast()));
        // Destroyed here so that later toasts can only come from the search screen.
        dashboard.destroy();

        SayHelloActivity chat = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
        // Both messages are listed before the search screen opens, and after that no count is
        // expected.
        until(() -> ((ListView) chat.findViewById(R.id.msgListView)).getCount() == 2);

        // Earlier toasts are cleared, so the null check sees only what the search screen shows.
        ShadowToast.reset();
        ActivityController<SearchMainActivity> search = Robolectric.buildActivity(SearchMainActivity.class).setup();
        runFor(2000);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Polling goes on while the screen lives, and stops when it is destroyed.
        seedMessage("admin", adminId, name, me, "third", System.currentTimeMillis());
        // The new message shows up while the screen is alive, which proves polling continues.
        until(() -> "1 unread message".equals(ShadowToast.getTextOfLatestToast()));
        search.destroy();
        ShadowToast.reset();
        // Six seconds pass after destroy. Any toast in that time would mean polling outlived the
        // screen.
        runFor(6000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
