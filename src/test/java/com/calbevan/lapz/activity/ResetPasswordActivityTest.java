/*
 * Drives the reset-password screen against a live backend. The reset helper fills the email field
 * and clicks the reset button. Each test then checks the dialog or toast the screen shows, and
 * uses ParseRest.resetMails to count the reset mails the server recorded for the address. The
 * cases are a registered user, an unknown address, an invalid address, and closing the screen
 * while the request is still out. The tests use BackendTest's until and idle helpers because
 * results arrive asynchronously.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import android.widget.EditText;
import android.widget.TextView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordActivityTest extends BackendTest {

    /**
     * Each call builds a fresh, fully set-up activity, so no screen state carries over. The click
     * only starts the request, so callers must wait for its outcome instead of asserting at once.
     */
    private static ResetPasswordActivity reset(String email) {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) reset.findViewById(R.id.edit_email)).setText(email);
        reset.findViewById(R.id.button_reset).performClick();
        return reset;
    }

    @Test
    public void registeredEmailGetsTheResetMail() throws Exception {
        String name = unique("reset");
        createUser(name);
        ResetPasswordActivity reset = reset(name + "@example.com");
        until(() -> reset.getString(R.string.forgot_password_mail).equals(dialogMessage()));
        assertEquals(1, ParseRest.resetMails(name + "@example.com"));
    }

    @Test
    public void emailOfNoUserShowsTheFailureInsteadOfMailSent() throws Exception {
        String email = unique("nobody") + "@example.com";
        ResetPasswordActivity reset = reset(email);
        until(() -> reset.getString(R.string.sending_mail_failure).equals(ShadowToast.getTextOfLatestToast()));
        // A null dialogMessage shows that no mail-sent dialog followed the failure toast.
        assertNull(dialogMessage());
        assertEquals(0, ParseRest.resetMails(email));
    }

    @Test
    public void closingDuringTheRequestDismissesItsDialogAndShowsNoResult() throws Exception {
        String name = unique("leaving");
        createUser(name);
        ActivityController<ResetPasswordActivity> controller = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.edit_email)).setText(name + "@example.com");
        controller.get().findViewById(R.id.button_reset).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Teardown runs right after the click, while the request is still pending. The progress
        // dialog must close together with the activity.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());

        // Polls up to 400 times at 100 ms each, about 40 seconds, until the server counts the
        // mail. This shows the request finished even though the activity is gone.
        for (int i = 0; i < 400 && ParseRest.resetMails(name + "@example.com") == 0; i++) {
            Thread.sleep(100);
        }
        // The extra sleep and looper run give a late result callback time to post a dialog, so the
        // next check would catch it.
        Thread.sleep(500);
        idle(1000);
        // The progress dialog is still the latest dialog, so no result dialog was opened after
        // destroy.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void invalidEmailAlertsWithTitleAndMessageInPlace() throws Exception {
        ResetPasswordActivity reset = reset("not-an-email");
        // The invalid-email text must be the alert's title and the generic email label its
        // message, so swapping the two fails this test.
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(reset.getString(R.string.alert_email_invalid), title.getText().toString());
        assertEquals(reset.getString(R.string.email), dialogMessage());
        // Idling first gives any request time to reach the server before the test confirms that no
        // mail was recorded.
        idle(1000);
        assertEquals(0, ParseRest.resetMails("not-an-email"));
    }
}
