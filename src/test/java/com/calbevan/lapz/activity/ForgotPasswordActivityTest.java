/*
 * Checks the password-reset screen against a live backend by typing an email and clicking reset
 * once. A registered address yields a confirmation dialog and exactly one reset mail. An unknown
 * address yields a failure toast and no dialog. A malformed address is stopped with a dialog at
 * once and sends nothing.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends BackendTest {

    /**
     * Fills the email field of a freshly set-up screen and presses reset; the request answers
     * later, so callers poll with until.
     */
    private static ForgotPasswordActivity reset(String email) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((TextInputLayout) forgot.findViewById(R.id.edit_email)).getEditText().setText(email);
        forgot.findViewById(R.id.button_reset).performClick();
        return forgot;
    }

    @Test
    public void registeredEmailGetsTheResetMail() throws Exception {
        String name = unique("forgot");
        createUser(name);
        ForgotPasswordActivity forgot = reset(name + "@example.com");
        until(() -> forgot.getString(R.string.forgot_password_mail).equals(dialogMessage()));
        assertEquals(1, ParseRest.resetMails(name + "@example.com"));
    }

    @Test
    public void unknownEmailIsToldTheMailWasNotSent() throws Exception {
        ForgotPasswordActivity forgot = reset(unique("nobody") + "@example.com");
        until(() -> forgot.getString(R.string.sending_mail_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogMessage());
    }

    @Test
    public void invalidEmailSendsNothing() throws Exception {
        reset("not-an-email");
        assertEquals("please enter valid email", dialogMessage());
        // Gives any stray request time to reach the backend before counting mails, so a zero means
        // nothing was sent rather than not yet.
        idle(1000);
        assertEquals(0, ParseRest.resetMails("not-an-email"));
    }
}
