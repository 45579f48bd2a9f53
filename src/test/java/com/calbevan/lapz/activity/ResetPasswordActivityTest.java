package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ResetPasswordActivityTest extends BackendTest {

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
    public void invalidEmailAlertsWithTitleAndMessageInPlace() throws Exception {
        ResetPasswordActivity reset = reset("not-an-email");
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(reset.getString(R.string.alert_email_invalid), title.getText().toString());
        assertEquals(reset.getString(R.string.email), dialogMessage());
        idle(1000);
        assertEquals(0, ParseRest.resetMails("not-an-email"));
    }
}
