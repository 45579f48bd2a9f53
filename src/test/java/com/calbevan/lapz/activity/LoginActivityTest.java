/*
 * Tests the login screen against a live backend. logIn fills username and password and clicks
 * login. assertOpensHome waits for the started home activity and the welcome toast. Both are
 * package-visible for reuse. Cases cover login by username with registration of a pending push
 * token, login by email in any case with a leading space, rejected and locally refused logins, and
 * the unavailable Facebook sign-in.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.FCMMessagingService;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendTest {

    /**
     * Returns right after the click; the login answers later, so callers poll for its result.
     */
    static LoginActivity logIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.edit_user_name)).getEditText().setText(name);
        ((TextInputLayout) login.findViewById(R.id.edit_password)).getEditText().setText(password);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /**
     * peekNextStartedActivity is used for waiting because it leaves the intent for
     * getNextStartedActivity to consume. The expected toast is toast_welcome, a space, then the
     * username.
     */
    static void assertOpensHome(LoginActivity login, String username) throws InterruptedException {
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(login.getString(R.string.toast_welcome) + " " + username, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginByUsernameOpensHomeAndRegistersThePushToken() throws Exception {
        String name = unique("login");
        String token = unique("token");
        createUser(name);
        // The token goes to the messaging service before login. After login the test waits for
        // firebaseToken to leave the firebasePref preferences, then expects a DeviceToken row
        // holding that token and this username.
        Robolectric.setupService(FCMMessagingService.class).onNewToken(token);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("firebasePref", Context.MODE_PRIVATE);
        try {
            assertOpensHome(logIn(name, PASSWORD), name);
            until(() -> !prefs.contains("firebaseToken"));
            JSONArray stored = ParseRest.find("DeviceToken", new JSONObject().put("token", token));
            assertEquals(name, stored.getJSONObject(0).getString("userName"));
        } finally {
            ParseRest.deleteWhere("DeviceToken", new JSONObject().put("token", token));
        }
    }

    @Test
    public void loginByEmailUsesItsUsername() throws Exception {
        String name = unique("mail");
        createUser(name);
        // The email is the upper-cased username with a mixed-case domain and a leading space. The
        // welcome toast must still name the original username, so login has to resolve the email
        // to its user.
        assertOpensHome(logIn(" " + name.toUpperCase() + "@EXAMPLE.com", PASSWORD), name);
    }

    @Test
    public void rejectedLoginsShowTheirAlert() throws Exception {
        String name = unique("wrong");
        createUser(name);
        LoginActivity login = logIn(name, "not-the-password");
        until(() -> login.getString(R.string.loginError).equals(dialogMessage()));

        // A two-character username is refused with alert_username_empty without any wait. An
        // unknown email is refused with the backend's own message after its answer.
        logIn("ab", PASSWORD);
        assertEquals(login.getString(R.string.alert_username_empty), dialogMessage());
        logIn("nobody" + name + "@example.com", PASSWORD);
        until(() -> "we were unable to find this username and password combination".equals(dialogMessage()));
    }

    @Test
    public void facebookSignInUnavailableSaysSo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_facebook).performClick();
        until(() -> "Cannot Login. Please try later".equals(ShadowToast.getTextOfLatestToast()));
    }
}
