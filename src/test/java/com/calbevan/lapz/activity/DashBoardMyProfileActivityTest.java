/*
 * Tests the profile screen against a user signed in with a saved profile whose profession,
 * institution and username carry a per-test tag. It checks what is shown before and after the
 * profession and institution lists load, that invalid saves are refused without touching the
 * backend, and that a valid save writes every field and leads to the dashboard. It also checks the
 * change-password mail and its failure toast, the terms and privacy pages, the logout dialog, and
 * that list queries failing on a deleted session leave the saved profile shown. The helpers read
 * the screen field, so each test assigns it first.
 */
package com.calbevan.lapz.activity;

import static com.calbevan.lapz.fragments.ProfileFragmentTest.items;
import static com.calbevan.lapz.fragments.ProfileFragmentTest.pressDialogButton;
import static com.calbevan.lapz.fragments.ProfileFragmentTest.shownPage;
import static com.calbevan.lapz.fragments.ProfileFragmentTest.signInWithProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DashBoardMyProfileActivityTest extends BackendTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own tag and its own
     * backend rows.
     */
    private final String tag = String.valueOf(System.nanoTime());
    /**
     * Set by each test before type, spinner or institution are called, since they all read it.
     */
    private DashBoardMyProfileActivity screen;

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private Spinner spinner() {
        return screen.findViewById(R.id.edit_spinner_profession);
    }

    private AutoCompleteTextView institution() {
        return screen.findViewById(R.id.edit_institution);
    }

    @Test
    public void showsAndSavesProfileThenOpensDashboard() throws Exception {
        String userId = signInWithProfile(tag, "dentist");
        // Only create() runs here, so the two assertions below see the screen before its lists
        // have arrived; the chained calls afterwards finish the lifecycle.
        ActivityController<DashBoardMyProfileActivity> controller = Robolectric.buildActivity(DashBoardMyProfileActivity.class).create();
        screen = controller.get();
        // before the lists arrive the saved profession is shown
        assertEquals("dentist" + tag, spinner().getSelectedItem());
        assertFalse(institution().isEnabled());
        controller.start().postCreate(null).resume().visible();
        // More than one item means the loaded professions follow the "profession" entry at index
        // 0.
        until(() -> institution().isEnabled() && spinner().getAdapter().getCount() > 1);
        assertEquals("profession", spinner().getAdapter().getItem(0));
        assertEquals("dentist" + tag, spinner().getSelectedItem());
        assertEquals("bay hospital" + tag, institution().getText().toString());

        // A two-letter username is refused with the error_username dialog.
        type(R.id.edit_username, "ab");
        screen.findViewById(R.id.button_save).performClick();
        assertEquals(screen.getString(R.string.error_username), dialogMessage());
        type(R.id.edit_username, "Renamed" + tag);
        // An institution outside the loaded list is refused, from the top save button as well; the
        // backend username is still "prof" plus the tag, so nothing was written.
        institution().setText("elsewhere");
        screen.findViewById(R.id.my_profile_btn_top_save).performClick();
        assertEquals("please select an institution", dialogMessage());
        assertEquals("prof" + tag, ParseRest.get("_User", userId).getString("username"));

        institution().setText("st mary" + tag);
        spinner().setSelection(items(spinner().getAdapter()).indexOf("surgeon" + tag));
        type(R.id.profile_edit_full_name, "Ann Smith");
        screen.findViewById(R.id.button_save).performClick();
        until(() -> "saved".equals(dialogMessage()));
        JSONObject row = ParseRest.get("_User", userId);
        // The username was typed as "Renamed" plus the tag and is stored lower-cased.
        assertEquals("renamed" + tag, row.getString("username"));
        assertEquals("Ann Smith", row.getString("fullName"));
        assertEquals("surgeon" + tag, row.getString("professionName"));
        assertEquals("st mary" + tag, row.getString("institutionName"));
        // OK on the "saved" dialog starts the dashboard and finishes this screen.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(DashBoardMainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void saveBeforeProfessionsLoadKeepsSavedProfession() throws Exception {
        String userId = signInWithProfile(tag, "nurse");
        // Only create() runs, so saving happens before the profession list loads; the stored
        // profession must stay "nurse" plus the tag, not an unloaded spinner's value.
        screen = Robolectric.buildActivity(DashBoardMyProfileActivity.class).create().get();
        type(R.id.profile_edit_full_name, "Ann Smith");
        screen.findViewById(R.id.button_save).performClick();
        until(() -> "saved".equals(dialogMessage()));
        JSONObject row = ParseRest.get("_User", userId);
        assertEquals("Ann Smith", row.getString("fullName"));
        assertEquals("nurse" + tag, row.getString("professionName"));
    }

    @Test
    public void changePasswordMailsResetLinkToTypedEmail() throws Exception {
        signInWithProfile(tag, "nurse");
        screen = Robolectric.buildActivity(DashBoardMyProfileActivity.class).setup().get();
        String email = "prof" + tag + "@example.com";
        type(R.id.edit_email, email);
        screen.findViewById(R.id.profile_misc_change_password).performClick();
        until(() -> screen.getString(R.string.forgot_password_mail).equals(dialogMessage()));
        // Exactly one passwordReset mail went to the address typed into the email field.
        assertEquals(1, ParseRest.resetMails(email));
    }

    @Test
    public void changePasswordForUnknownEmailReportsFailure() throws Exception {
        signInWithProfile(tag, "nurse");
        screen = Robolectric.buildActivity(DashBoardMyProfileActivity.class).setup().get();
        String email = unique("nobody") + "@example.com";
        type(R.id.edit_email, email);
        screen.findViewById(R.id.profile_misc_change_password).performClick();
        // An address with no account gives the sending_mail_failure toast instead of the
        // confirmation dialog, and no mail is sent.
        until(() -> screen.getString(R.string.sending_mail_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogMessage());
        assertEquals(0, ParseRest.resetMails(email));
    }

    @Test
    public void termsPrivacyAndLogout() throws Exception {
        signInWithProfile(tag, "nurse");
        screen = Robolectric.buildActivity(DashBoardMyProfileActivity.class).setup().get();
        screen.findViewById(R.id.profile_misc_terms).performClick();
        assertEquals("file:///android_asset/tc.html", shownPage());
        screen.findViewById(R.id.profile_misc_privacy_policy).performClick();
        assertEquals("file:///android_asset/privacy.html", shownPage());

        screen.findViewById(R.id.profile_misc_logout).performClick();
        assertEquals(screen.getString(R.string.dialog_logout_title), dialogMessage());
        // The negative button keeps the user signed in; the positive one on a second try signs
        // out, finishes the screen and starts EntryActivity.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(ParseUser.getCurrentUser());
        screen.findViewById(R.id.profile_misc_logout).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        until(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void failedListQueriesLeaveTheSavedProfileShown() throws Exception {
        String userId = signInWithProfile(tag, "nurse");
        // Deleting the user's session rows with the master key leaves the SDK holding a session
        // token the backend no longer accepts, so the screen's list queries fail.
        ParseRest.deleteWhere("_Session", new JSONObject().put("user", ParseRest.pointer("_User", userId)));
        screen = Robolectric.buildActivity(DashBoardMyProfileActivity.class).setup().get();
        try {
            // sent after the screen's own queries, so once it fails theirs have failed too
            ParseQuery.getQuery("InstitutionList").find();
        } catch (ParseException expected) {
            idle(100);
        }
        // After the failures the saved profession is still selected and the institution field
        // stays disabled.
        assertEquals("nurse" + tag, spinner().getSelectedItem());
        assertFalse(institution().isEnabled());
    }
}
