/*
 * Robolectric checks of the entry screen. Its register button and login label each finish the
 * screen and start their own activity. Two back presses close it only when they come close enough
 * together. The Facebook button starts nothing and leaves the screen open. Each test builds a
 * fresh activity through its full setup lifecycle.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EntryActivityTest extends BackendTest {

    /**
     * Builds a set-up entry screen, clicks the view with the given id, and requires that the click
     * finished the screen. It returns the class name of the activity the click started;
     * getNextStartedActivity also consumes that intent.
     */
    private static String openedBy(int id) {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(id).performClick();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registerAndLoginOpenTheirScreens() {
        assertEquals(RegisterActivity.class.getName(), openedBy(R.id.entry_btn_register));
        assertEquals(LoginActivity.class.getName(), openedBy(R.id.entry_label_login));
    }

    @Test
    public void secondBackWithinWindowExits() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // The test pins the exit window between 1000 and 1600 ms. A back 1600 ms after the hint
        // only shows the hint again, and that hint opens a new window, so a third back 1000 ms
        // later exits.
        entry.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        idle(1600);
        entry.onBackPressed();
        assertFalse("the window has passed: only the hint again", entry.isFinishing());
        idle(1000);
        entry.onBackPressed();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void facebookSignInUnavailableLeavesEntryAsItIs() {
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        entry.findViewById(R.id.entry_btn_facebook).performClick();
        // Leaves time for any asynchronous sign-in attempt to come back before checking that
        // nothing was started.
        idle(1000);
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertFalse(entry.isFinishing());
    }
}
