/*
 * Asks an HTTP service to send a password reset mail to an email address. The field is filled from
 * the logged-in Parse user's email and locked when that address is valid. Reset starts a
 * ResetMailTask, which validates the input, shows a spinner and sends a GET with the encoded
 * address off the main thread. On a 200 reply it shows an OK dialog that leads to EntryActivity.
 * Cancel just closes the screen, while back and the back button both go to LoginActivity.
 */
package com.calbevan.lapz.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.DialogUtil;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * this activity is used to request a password reset mail for an email address
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the most recent task is kept, so that onDestroy can reach its spinner.
     */
    private ResetMailTask resetMailTask;
    private TextInputLayout ed_email;
    /**
     * Success dialog created by showOKDialog, kept here so that onDestroy can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("Forgot Password");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.activity_forgot_password, null, false);
        setContentView(view);
        Utilities.overrideFonts(ForgotPasswordActivity.this, view, "MuseoSans_500.otf");
        Utilities.setKeyBoardHandler(ForgotPasswordActivity.this, view);
        initializeScreen();
    }

    /**
     * function to initialize the screen
     */
    private void initializeScreen() {
        ed_email = findViewById(R.id.edit_email);
        Button btn_reset = findViewById(R.id.button_reset);
        Button btn_cancel = findViewById(R.id.button_cancel);
        // getCurrentUser returns null when nobody is logged in, so this call may throw. The catch
        // then leaves the field empty for typing.
        try {
            String currentUserEmail = ParseUser.getCurrentUser().getEmail();
            if (currentUserEmail != null && Utilities.validateEmail(currentUserEmail)) {
                ed_email.getEditText().setText(currentUserEmail);
                // Removing the key listener stops edits, so the reset goes to the logged-in
                // account's own address.
                ed_email.getEditText().setKeyListener(null);
            }
        } catch (Exception e) {
            ed_email.getEditText().setText("");
        }
        btn_reset.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        findViewById(R.id.forgot_pwd_btn_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reset:
                String email;
                // A null text becomes an empty string, which every validity check rejects.
                if (ed_email.getEditText().getText() != null) {
                    email = ed_email.getEditText().getText().toString();
                } else {
                    email = "";
                }
                // Each tap builds a new task, because an AsyncTask can execute only once.
                resetMailTask = new ResetMailTask();
                resetMailTask.execute(email);
                break;
            case R.id.button_cancel:
                finish();
                break;
            case R.id.forgot_pwd_btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing when the activity is destroyed would leak their windows, so both
        // are dismissed here.
        if (resetMailTask != null) {
            if (resetMailTask.progressDialog != null) {
                if (resetMailTask.progressDialog.isShowing()) {
                    resetMailTask.progressDialog.dismiss();
                }
            }
        }
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }


    /**
     * method to validate user input
     */
    private boolean isValidInput(String email) {

        // Called before, during and after the request. The pre and post steps check the field's
        // current text, while the background step checks the email passed to execute.
        if (email == null || email.length() == 0 || !Utilities.validateEmail(email)) {
            return false;
        }

        return true;
    }


    /**
     * class for asynctask
     */
    private class ResetMailTask extends AsyncTask<String, Void, String> {

        /**
         * Spinner for this task, created in onPreExecute only for valid input, so it may stay
         * null.
         */
        private ProgressDialog progressDialog;


        @Override
        protected String doInBackground(String... params) {
            // params[0] is the email given to execute. The returned status message, or null, goes
            // to onPostExecute.
            return requestResetMail(params[0]);

        }

        /**
         * function to display alert for success
         */
        private void showOKDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
            // The dialog cannot be dismissed by back or an outside tap, so the user must press OK,
            // which leaves for EntryActivity.
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.forgot_password_mail));
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(ForgotPasswordActivity.this, EntryActivity.class));
                    finish();
                    overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
                }
            });
            // Stored in the activity's dialog field so that onDestroy can close it.
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An invalid email only shows an alert here. The background step still runs, but
            // requestResetMail rechecks and returns null without any request.
            if (isValidInput(ed_email.getEditText().getText().toString())) {
                // ProgressDialog.show already displays the dialog, and the style and show calls
                // below act on that same instance.
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(ForgotPasswordActivity.this, "reset password", getString(R.string.progress_resetting_password), false, false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } else {
                DialogUtil.showAlert(ForgotPasswordActivity.this, "please enter valid email", "", null);
            }

        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            // The spinner is dismissed for every result, valid or not, before any feedback
            // appears.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A valid field gets the OK dialog when the mail was sent (o is not null), else a
            // failure toast.
            if (isValidInput(ed_email.getEditText().getText().toString())) {
                if (o != null) {
                    showOKDialog();
                } else {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.sending_mail_failure, Toast.LENGTH_LONG).show();
                }
            }
        }


        private String requestResetMail(String email) {
            String message = null;
            if (isValidInput(email)) {
                try {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    URL url = new URL("https://www.passwordreset.example/service/resetPassword?email="
                            + URLEncoder.encode(email.trim(), "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Reading the response code sends the request. message stays null if the
                    // server does not answer 200 or opening the connection or the request throws.
                    try {
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // The HTTP reason phrase becomes the result, and onPostExecute treats
                            // any non-null value as success.
                            message = conn.getResponseMessage();
                        }
                    } finally {
                        // disconnect sits in finally, so the connection is released even when
                        // reading the response code throws.
                        conn.disconnect();
                    }

                } catch (MalformedURLException e) {
                    // Errors are only logged. message stays null, which onPostExecute reports with
                    // the failure toast.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            return message;
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes to LoginActivity rather than the previous screen, replacing this one with a
        // left-to-right slide.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.ltr,R.anim.ltr_exit);
    }
}
