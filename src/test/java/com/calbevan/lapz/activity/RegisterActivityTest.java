/*
 * Robolectric tests for RegisterActivity against a live backend. fill builds a fresh screen, types
 * an email and password, sets the terms checkbox and presses create. The tests check a successful
 * sign-up and later login, each local validation alert with no user created, and the server's
 * message for an email that is already taken.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends BackendTest {

    /**
     * Each call builds a new activity, so every attempt starts from an empty form and shows its
     * own dialog.
     */
    private static RegisterActivity fill(String email, String password, boolean agree) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((TextInputLayout) register.findViewById(R.id.edit_email)).getEditText().setText(email);
        ((TextInputLayout) register.findViewById(R.id.edit_password)).getEditText().setText(password);
        ((CheckBox) register.findViewById(R.id.register_policy_checkbox)).setChecked(agree);
        register.findViewById(R.id.button_create).performClick();
        return register;
    }

    @Test
    public void newUserIsCreatedAndHomeOpens() throws Exception {
        // Mixed case on purpose: the checks below expect the stored username to be the lowercased
        // email.
        String email = unique("New.User") + "@Example.com";
        try {
            RegisterActivity register = fill(email, PASSWORD, true);
            until(() -> shadowOf(register).peekNextStartedActivity() != null);

            assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
            // The welcome toast names the user by the lowercased email.
            assertEquals(register.getString(R.string.toast_welcome) + " " + email.toLowerCase(), ShadowToast.getTextOfLatestToast());
            assertEquals(1, ParseRest.find("_User", new JSONObject().put("username", email.toLowerCase())).length());

            // The new user logs out and back in with the email as typed.
            ParseUser.logOut();
            // Logging in with the email exactly as typed still opens home for the lowercased
            // account.
            LoginActivityTest.assertOpensHome(LoginActivityTest.logIn(email, PASSWORD), email.toLowerCase());
        } finally {
            // Runs even when an assertion fails, so the account never stays on the server.
            ParseRest.deleteWhere("_User", new JSONObject().put("email", email.toLowerCase()));
        }
    }

    @Test
    public void invalidInputShowsItsAlertAndCreatesNoUser() throws Exception {
        // Built without setup, only to read string resources.
        RegisterActivity any = Robolectric.buildActivity(RegisterActivity.class).get();
        String email = unique("valid") + "@example.com";
        fill("", "", true);
        // Empty fields get their own alert before any email check.
        assertEquals("enter your information to join", dialogMessage());
        fill("a@b.c", PASSWORD, true);
        // An address as short as this one is expected to get the empty-email alert rather than the
        // invalid one.
        assertEquals(any.getString(R.string.alert_email_empty), dialogMessage());
        fill("not-an-email", PASSWORD, true);
        assertEquals(any.getString(R.string.alert_email_invalid), dialogMessage());
        fill(email, "12345", true);
        // A five-character password gets the length error.
        assertEquals(any.getString(R.string.error_password_length), dialogMessage());
        fill(email, PASSWORD, false);
        assertEquals("please agree to terms & privacy policy to continue", dialogMessage());
        // Gives any sign-up that slipped through time to reach the server before checking that
        // none was made.
        idle(1000);
        assertEquals(0, ParseRest.find("_User", new JSONObject().put("email", email)).length());
    }

    @Test
    public void takenEmailShowsTheServersMessage() throws Exception {
        String taken = unique("taken");
        createUser(taken);
        // The email is built from the taken name and is expected to collide with the existing
        // account.
        RegisterActivity register = fill(taken + "@example.com", PASSWORD, true);
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("already exists"));
        // After the server's error, the email field is cleared.
        assertEquals("", ((TextInputLayout) register.findViewById(R.id.edit_email)).getEditText().getText().toString());
        // No screen is started when sign-up fails.
        assertTrue(shadowOf(register).peekNextStartedActivity() == null);
    }
}
