/*
 * Checks the profile page of HomeActivity against a live backend. openProfile seeds professions,
 * institutions and a signed-in user through signInWithProfile, builds the activity and selects tab
 * 3. It must run first because it sets the shared home, tag and userId fields. Tests then wait for
 * both pick lists with waitForLists, edit fields, press buttons, and compare dialogs, toasts,
 * started intents and the stored _User row. Every seeded name ends with tag, so assertions pick
 * out this run's rows from whatever else the backend holds.
 */
package com.calbevan.lapz.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.EntryActivity;
import com.calbevan.lapz.activity.HomeActivity;
import com.calbevan.lapz.constants.Constants;
import com.google.android.material.tabs.TabLayout;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragmentTest extends BackendTest {

    private HomeActivity home;
    private String tag;
    private String userId;

    /** Opens page 3 of HomeActivity for a user seeded by signInWithProfile (lists not loaded yet). */
    private void openProfile(String professionPrefix) throws Exception {
        // nanoTime gives each run a fresh suffix, so seeded names and the username can be told
        // apart from other runs' rows.
        tag = String.valueOf(System.nanoTime());
        userId = signInWithProfile(tag, professionPrefix);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        selectTab(3);
    }

    /**
     * Seeds five professions and three institutions (names end with tag), signs in a user "prof" +
     * tag whose saved profession is professionPrefix + tag and institution "bay hospital" + tag.
     */
    public static String signInWithProfile(String tag, String professionPrefix) throws Exception {
        // Names are seeded with mixed case, a leading space on " Nurse" and a trailing space on
        // every entry. The tests expect them back lower-cased and trimmed: " Nurse" + tag + " " is
        // listed as "nurse" + tag.
        for (String p : new String[]{"Surgeon", " Nurse", "Dentist", "Pharmacist", "Anesthetist"}) {
            ParseRest.create("Professions", new JSONObject().put("professionsName", p + tag + " "));
        }
        for (String h : new String[]{" St Mary", "City Clinic", "Bay Hospital"}) {
            ParseRest.create("InstitutionList", new JSONObject().put("hospitalName", h + tag));
        }
        String username = "prof" + tag;
        // professionName is whatever the caller passes. A prefix missing from the seeded list,
        // such as "retired", gives a saved profession the spinner cannot offer.
        String id = ParseRest.create("_User", new JSONObject().put("username", username).put("password", PASSWORD)
                .put("email", username + "@example.com").put("fullName", "Ann Lee")
                .put("professionName", professionPrefix + tag).put("institutionName", "bay hospital" + tag));
        // Logging in through the SDK sets ParseUser's current user before the activity is built,
        // so the page opens for a signed-in user.
        ParseUser.logIn(username, PASSWORD);
        return id;
    }

    private void selectTab(int index) {
        ((TabLayout) home.findViewById(R.id.home_layout_tab)).getTabAt(index).select();
    }

    private Spinner spinner() {
        return home.findViewById(R.id.edit_spinner_profession);
    }

    private AutoCompleteTextView institution() {
        return home.findViewById(R.id.edit_institution);
    }

    /**
     * Spinner item 0 is the "profession" placeholder. The test therefore takes a count above one,
     * together with an enabled institution box, as the sign that both lists have arrived.
     */
    private void waitForLists() throws InterruptedException {
        until(() -> institution().isEnabled() && spinner().getAdapter().getCount() > 1);
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /**
     * Copies an adapter's entries into a list, using toString and keeping adapter order, so
     * spinner and suggestion contents can be compared with List equality.
     */
    public static List<String> items(Adapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /**
     * Clicks the given button (BUTTON_POSITIVE, BUTTON_NEGATIVE and so on) on the most recent
     * dialog, then calls idle(0) before the caller's next check.
     */
    public static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle(0);
    }

    @Test
    public void loadsProfessionsAndInstitutionsAndShowsSavedProfile() throws Exception {
        openProfile("anesthetist");
        // before the lists arrive the saved profession is shown and the institution is disabled
        assertEquals("anesthetist" + tag, spinner().getSelectedItem());
        assertFalse(institution().isEnabled());

        waitForLists();
        List<String> professions = items(spinner().getAdapter());
        assertEquals("profession", professions.get(0));
        // Only entries ending with this run's tag are compared. Their expected order is
        // alphabetical even though Surgeon was seeded first.
        List<String> mine = new ArrayList<>();
        for (String p : professions) {
            if (p.endsWith(tag)) mine.add(p);
        }
        assertEquals(List.of("anesthetist" + tag, "dentist" + tag, "nurse" + tag, "pharmacist" + tag, "surgeon" + tag), mine);
        assertEquals("anesthetist" + tag, spinner().getSelectedItem());

        assertEquals("bay hospital" + tag, institution().getText().toString());
        ((ArrayAdapter<?>) institution().getAdapter()).getFilter().filter(null); // all suggestions
        // Filtering finishes asynchronously, so the suggestion count is polled rather than read at
        // once.
        until(() -> institution().getAdapter().getCount() >= 3);
        List<String> institutions = items(institution().getAdapter());
        // Sorting a copy by natural order and comparing it with the original checks that the
        // suggestions already arrive sorted.
        List<String> sorted = new ArrayList<>(institutions);
        sorted.sort(null);
        assertEquals(sorted, institutions);
        assertTrue(institutions.containsAll(List.of("bay hospital" + tag, "city clinic" + tag, "st mary" + tag)));
        assertEquals("prof" + tag, ((EditText) home.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("Ann Lee", ((EditText) home.findViewById(R.id.profile_edit_full_name)).getText().toString());
    }

    @Test
    public void savesEditedProfileOrRejectsInvalidInput() throws Exception {
        openProfile("retired"); // a saved profession no longer in the list
        waitForLists();
        // The saved value is absent from the loaded list, so the spinner falls back to the
        // placeholder at index 0.
        assertEquals("profession", spinner().getSelectedItem());

        // Each broken field is fixed before the next one is broken. Every save therefore meets
        // exactly one new failure, in the order username, email, institution.
        type(R.id.edit_username, " ab ");
        home.findViewById(R.id.button_save).performClick();
        assertEquals(home.getString(R.string.error_username), dialogMessage());
        type(R.id.edit_username, "prof" + tag);
        type(R.id.edit_email, "not-an-email");
        // The top save button gives the same validation result as button_save.
        home.findViewById(R.id.my_profile_btn_top_save).performClick();
        assertEquals(home.getString(R.string.error_email), dialogMessage());
        type(R.id.edit_email, "prof" + tag + "@example.com");
        // The profession is still the placeholder here, yet the message names the institution, so
        // the institution is checked before the profession.
        institution().setText("nowhere" + tag);
        home.findViewById(R.id.button_save).performClick();
        assertEquals("please select an institution", dialogMessage());
        // leaving and coming back shows the saved profession again until the list reloads
        selectTab(0);
        selectTab(3);
        assertEquals("retired" + tag, spinner().getSelectedItem());
        home.findViewById(R.id.button_save).performClick();
        // The saved "retired" value is shown but is not in the list, so save still refuses it.
        // Because no save got through, the stored row below keeps its old name and profession.
        assertEquals("please select a profession", dialogMessage());
        JSONObject row = ParseRest.get("_User", userId);
        assertEquals("Ann Lee", row.getString("fullName"));
        assertEquals("retired" + tag, row.getString("professionName"));

        waitForLists();
        // Typed in mixed case; the stored username below is "newname" + tag, so the saved name is
        // lower-cased.
        type(R.id.edit_username, "NewName" + tag);
        type(R.id.edit_email, "new" + tag + "@example.com");
        type(R.id.profile_edit_full_name, "Ann Smith");
        // The spinner is set by the index of the wanted entry in its adapter's items.
        spinner().setSelection(items(spinner().getAdapter()).indexOf("nurse" + tag));
        institution().setText("city clinic" + tag);
        home.findViewById(R.id.button_save).performClick();
        until(() -> "saved".equals(dialogMessage()));
        row = ParseRest.get("_User", userId);
        assertEquals("newname" + tag, row.getString("username"));
        assertEquals("new" + tag + "@example.com", row.getString("email"));
        assertEquals("Ann Smith", row.getString("fullName"));
        assertEquals("nurse" + tag, row.getString("professionName"));
        assertEquals("city clinic" + tag, row.getString("institutionName"));
        // Confirming the "saved" dialog sends the pager back to page 0.
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.home_layout_pager)).getCurrentItem());
    }

    @Test
    public void saveBeforeProfessionsLoadKeepsSavedProfession() throws Exception {
        // No waitForLists here. Save runs while the spinner still shows the saved profession, and
        // the stored profession must stay "nurse" + tag.
        openProfile("nurse");
        type(R.id.profile_edit_full_name, "Ann Smith");
        home.findViewById(R.id.button_save).performClick();
        until(() -> "saved".equals(dialogMessage()));
        JSONObject row = ParseRest.get("_User", userId);
        assertEquals("Ann Smith", row.getString("fullName"));
        assertEquals("nurse" + tag, row.getString("professionName"));
    }

    @Test
    public void changePasswordMailsResetLinkToTypedEmail() throws Exception {
        openProfile("nurse");
        String email = "prof" + tag + "@example.com";
        // The reset request goes to the address typed in the box.
        type(R.id.edit_email, email);
        home.findViewById(R.id.profile_misc_change_password).performClick();
        until(() -> home.getString(R.string.forgot_password_mail).equals(dialogMessage()));
        assertEquals(1, ParseRest.resetMails(email));
    }

    @Test
    public void changePasswordForUnknownEmailReportsFailure() throws Exception {
        openProfile("nurse");
        String email = unique("nobody") + "@example.com";
        type(R.id.edit_email, email);
        home.findViewById(R.id.profile_misc_change_password).performClick();
        // A failed request shows the sending_mail_failure toast instead of a dialog, and no mail
        // is recorded for the unknown address.
        until(() -> home.getString(R.string.sending_mail_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogMessage());
        assertEquals(0, ParseRest.resetMails(email));
    }


    @Test
    public void termsAndPrivacyShowTheirPages() throws Exception {
        openProfile("nurse");
        home.findViewById(R.id.profile_misc_terms).performClick();
        // Both pages are app assets shown in a WebView inside a dialog; shownPage reads back the
        // URL that WebView loaded.
        assertEquals("file:///android_asset/tc.html", shownPage());
        home.findViewById(R.id.profile_misc_privacy_policy).performClick();
        assertEquals("file:///android_asset/privacy.html", shownPage());
    }

    /** The page loaded by the WebView of the latest dialog. */
    public static String shownPage() {
        // Fails unless the latest dialog is still showing. It then walks the dialog's decor view
        // for the first WebView and returns the URL Robolectric's shadow recorded as last loaded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView web = findWebView(dialog.getWindow().getDecorView());
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Depth-first search in child order, returning the first WebView met, or null when the tree
     * holds none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void logoutAsksAndClearsSessionOnlyWhenConfirmed() throws Exception {
        openProfile("nurse");
        // A liked entry and the previously-started flag are set first, so the confirmed logout can
        // be seen to clear both.
        Constants.likedList.add("someProject");
        String started = home.getString(R.string.pref_previously_started);
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean(started, true).apply();

        home.findViewById(R.id.profile_misc_logout).performClick();
        assertEquals(home.getString(R.string.dialog_logout_title), dialogMessage());
        // Cancelling keeps the session and starts no activity.
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(ParseUser.getCurrentUser());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.profile_misc_logout).performClick();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line still returns it.
        until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so the intent may carry no flag beyond these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertNull(ParseUser.getCurrentUser());
        assertTrue(Constants.likedList.isEmpty());
        // The default passed is true, so this passes only if the preference was written as false,
        // not merely removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(started, true));
    }
}
