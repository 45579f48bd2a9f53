/*
 * Checks how DashBoardMainActivity asks a signed-in user with an incomplete profile to fill it in.
 * Each test creates a fresh user through the REST helper with the given profile fields, signs in
 * through the Parse SDK, seeds one published project and sets two preferences before opening the
 * list: the previously-started flag and appUsageCounter. With a usage count of 1 and missing
 * fields a dialog appears, with 2 a snackbar, and with fullName, professionName and
 * institutionName all set neither. The controller field lets each test destroy the activity it
 * opened.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** DashBoardMainActivity prompts a user with an incomplete profile to complete it. */
public class DashBoardMainActivityProfilePromptTest extends BackendTest {

    private static final String PROMPT = "please complete your profile information";
    /**
     * Assigned by openList; tests call destroy on it, and the typing test destroys it before
     * idling to see whether a queued prompt still appears.
     */
    private ActivityController<DashBoardMainActivity> controller;

    /** Signs in a user with fields, seeds a published project and opens the list at the given usage count. */
    private DashBoardMainActivity openList(JSONObject profile, int usageCounter) throws Exception {
        return openList(profile, usageCounter, new Intent(RuntimeEnvironment.getApplication(), DashBoardMainActivity.class));
    }

    private DashBoardMainActivity openList(JSONObject profile, int usageCounter, Intent intent) throws Exception {
        // A unique username keeps each test's user apart from users left by other runs on the same
        // backend.
        String username = unique("prompt");
        // The profile object is extended in place with username, password and an email derived
        // from the username, then posted as a _User row.
        ParseRest.create("_User", profile.put("username", username).put("password", PASSWORD)
                .put("email", username + "@example.com"));
        com.parse.ParseUser.logIn(username, PASSWORD);
        ParseRest.create("Project", new JSONObject().put("projectName", unique("Prompt module"))
                .put("publicPublished", true).put("searchString", "prompt module"));
        Context app = RuntimeEnvironment.getApplication();
        // Without this flag the dashboard opens LoginActivity instead of the list; apply updates
        // the in-memory preferences at once, so the activity created below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).apply();
        // The tests show what this counter selects: 1 gives the dialog and 2 the snackbar.
        app.getSharedPreferences("tutorialsPref", Context.MODE_PRIVATE).edit().putInt("appUsageCounter", usageCounter).apply();
        controller = Robolectric.buildActivity(DashBoardMainActivity.class, intent).setup();
        DashBoardMainActivity list = controller.get();
        RecyclerView feed = list.findViewById(R.id.list_feed);
        // Waits for the feed adapter, then gives the screen three seconds of time to show any
        // prompt before the caller asserts.
        until(() -> feed.getAdapter() != null);
        idle(3000);
        return list;
    }

    /**
     * The notification extras must not add a second prompt: exactly one dialog with the prompt
     * text, and its OK starts the profile screen with redirect set and finishes the list.
     */
    @Test
    public void firstUseShowsOneDialogWhoseOkOpensProfile() throws Exception {
        // Opened as a notification from another source opens it: the list and one prompt.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), DashBoardMainActivity.class)
                .putExtra("source", "web").putExtra("module", "any");
        DashBoardMainActivity list = openList(new JSONObject().put("fullName", "Ann Lee"), 1, fromNotification);
        assertEquals(PROMPT, dialogMessage());
        assertEquals(1, prompts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work the button click posted before the started intent is read.
        idle(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DashBoardMyProfileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("redirect", false));
        assertTrue(list.isFinishing());
        controller.destroy();
    }

    /**
     * Counts every dialog shown so far in the test whose message is the prompt, dismissed ones
     * included, so repeated prompts add up.
     */
    private static long prompts() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> PROMPT.equals(messageOf(d))).count();
    }

    /**
     * With an empty profile and usage 1, opening shows one prompt; the three quick edits together
     * add only one more, giving 2. After a fourth edit the activity is destroyed, and three more
     * seconds pass with the count still 2, so leaving drops that edit's queued prompt.
     */
    @Test
    public void typingQueuesOnePromptAndLeavingDropsIt() throws Exception {
        DashBoardMainActivity list = openList(new JSONObject(), 1);
        EditText search = list.findViewById(R.id.edit_search);
        search.setText("p");
        search.setText("pr");
        search.setText("pro");
        idle(3000);
        assertEquals(2, prompts());
        search.setText("prom");
        controller.destroy();
        idle(3000);
        assertEquals(2, prompts());
    }

    /**
     * At usage 2 no dialog appears; the prompt is the snackbar's text, and tapping it starts the
     * profile screen.
     */
    @Test
    public void laterUseShowsSnackbarThatOpensProfile() throws Exception {
        DashBoardMainActivity list = openList(new JSONObject(), 2);
        assertNull(dialogMessage());
        TextView snack = list.findViewById(R.id.snackbar_text);
        assertEquals(PROMPT, snack.getText().toString());
        snack.performClick();
        assertEquals(DashBoardMyProfileActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    /**
     * With all three profile fields filled in, no dialog appears and no snackbar view exists in
     * the layout.
     */
    @Test
    public void completeProfileIsNotPrompted() throws Exception {
        DashBoardMainActivity list = openList(new JSONObject().put("fullName", "Ann Lee")
                .put("professionName", "nurse").put("institutionName", "bay hospital"), 1);
        assertNull(dialogMessage());
        assertNull(list.findViewById(R.id.snackbar_text));
        controller.destroy();
    }
}
