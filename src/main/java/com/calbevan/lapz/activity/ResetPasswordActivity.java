/*
 * Lets a user ask for a password-reset mail. The reset button checks the trimmed email and starts
 * ResetMailTask, which sends a GET request on a background thread and then shows a mail-sent
 * dialog or a failure toast on the UI thread. A second path, validatePassword, changes the
 * signed-in user's password through Parse. It first checks that the typed email matches the
 * account and that both password fields agree, and it shows progress in the activity's own
 * progressDialog. onDestroy cancels the task and dismisses both progress dialogs so nothing
 * appears on a closed screen.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.DialogUtil;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener{



    /**
     * ed_email feeds both the reset-mail request and the account match in validatePassword; the
     * two password fields are read only by validatePassword.
     */
    private EditText ed_email, editNewPassword, editConfirmPassword;
    /**
     * Progress dialog for validatePassword's save; ResetMailTask declares its own field with this
     * name, which hides this one inside the task.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by the task's showOKDialog to the mail-sent dialog.
     */
    private AlertDialog dialog;
    /**
     * Kept so onDestroy can cancel the request; each tap on reset replaces it, so only the latest
     * task is reachable.
     */
    private ResetMailTask resetMailTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("Reset Password");
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_reset_password, null, false);
        setContentView(rootView);
        Utilities.overrideFonts(this, rootView, "MuseoSans_500.otf");

        // The views must be looked up after setContentView, because before it findViewById finds
        // nothing.
        initializeScreen();
    }

    /**
     * This method will create and initialise UI components on the screen
     */
    private void initializeScreen() {
        ed_email = findViewById(R.id.edit_email);
        editNewPassword = findViewById(R.id.new_password);
        editConfirmPassword = findViewById(R.id.confirm_password);

        final Button button_reset = findViewById(R.id.button_reset);
        final Button button_cancel = findViewById(R.id.button_cancel);
        // Both buttons share onClick, which tells them apart by view id.
        button_reset.setOnClickListener(this);
        button_cancel.setOnClickListener(this);

    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.button_reset:
                String email = ed_email.getText().toString().trim();
                if (Utilities.validateEmail(email)) {
                    // A new task is created on every tap because an AsyncTask instance can be
                    // executed only once.
                    resetMailTask = new ResetMailTask();
                    resetMailTask.execute(ed_email.getText().toString().trim());
                } else {
                    String alertTitle = getString(R.string.alert_email_invalid);
                    String aletrResponse = getString(R.string.email);
                    DialogUtil.showAlert(this, aletrResponse, alertTitle, null);
                }
                break;

            case R.id.button_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * This method will validate password fields and change user's password
     */
    private void validatePassword() {
        ParseUser mCurrentUser = ParseUser.getCurrentUser();
        String emailID = mCurrentUser.getEmail();
        String email = ed_email.getText().toString().trim();
        String newPassword = editNewPassword.getText().toString().trim();
        String confirmPassword = editConfirmPassword.getText().toString().trim();

        if (emailID.equalsIgnoreCase(email)) {
            // Both fields are trimmed first, so "abc " and "abc" count as equal and "abc" is what
            // gets saved.
            if (newPassword.equals(confirmPassword)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_resetting_password));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // setPassword only changes the local user object; the change reaches the server
            // through saveInBackground below.
            mCurrentUser.setPassword(newPassword);
                
                mCurrentUser.saveInBackground(new SaveCallback() {
    
                public void done(ParseException e) {
    
                    // The progress dialog is cancelled on both branches. Success then opens the
                    // activity-level reset-done dialog, and failure shows the Parse error message
                    // as a toast.
                    if (e == null) {
    
                        progressDialog.cancel();
                        showOKDialog();
                    } else {
    
                        progressDialog.cancel();
                    Toast.makeText(ResetPasswordActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            
        } else {
            Toast.makeText(this, R.string.error_confirm_password, Toast.LENGTH_SHORT).show();
        }
        } else {
            Toast.makeText(this, R.string.alert_email_invalid, Toast.LENGTH_SHORT).show();
        }
        
    }
    
    
    /**
     * Runs the reset request off the main thread. The result is the HTTP status text of a 200
     * answer, or null when validation or the request fails. onPostExecute shows the mail-sent dialog for a result and
     * the failure text for null.
     */
    private class ResetMailTask extends AsyncTask<String, Void, String> {
        /**
         * The task's own dialog, separate from the activity field of the same name; onDestroy
         * reaches it through resetMailTask.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the trimmed email from onClick. The returned status text, or null,
            // becomes the argument of onPostExecute.
            return requestResetMail(params[0]);
        }

        //method to open Alert dialog telling the user a reset mail was sent
        private void showOKDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.forgot_password_mail));
            // Add the buttons
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    finish();
                }
            });
            // Stored in the activity's dialog field instead of using builder.show, so the activity
            // keeps a handle on it.
            dialog = builder.create();
            dialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog == null) {
                // The two false arguments make it non-indeterminate and not cancelable by the
                // user, so it stays up until onPostExecute dismisses it.
                progressDialog = ProgressDialog.show(ResetPasswordActivity.this, "Password Reset", getString(R.string.progress_resetting_password), false, false);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        
            // Any non-null status text counts as success, for example "OK" from a 200 answer.
            if (result != null)
                showOKDialog();
            else
                Toast.makeText(ResetPasswordActivity.this, R.string.sending_mail_failure, Toast.LENGTH_LONG).show();
        }

        private String requestResetMail(String email) {

            // An empty or malformed email returns null without a request, so onPostExecute also
            // shows the sending-failure toast.
            if (email == null || email.length() == 0) {
                Toast.makeText(ResetPasswordActivity.this, getString(R.string.empty_email), Toast.LENGTH_SHORT).show();
                return null;
            } else {
                if (!Utilities.validateEmail(email)) {
                    Toast.makeText(ResetPasswordActivity.this, getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
            HttpURLConnection urlConnection = null;
            try {
                // Lifts every StrictMode thread check for the worker thread before it opens the
                // connection.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
                URL url = new URL("https://www.modulehub.example/modulehubmd/resetPassword?email=" + URLEncoder.encode(email.trim(), "UTF-8"));
                urlConnection = (HttpURLConnection) url.openConnection();
                // The server answers 200 when the mail is sent and 404 when no user has that
                // email. Only the status line is read, such as "OK" for 200, never the body.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return urlConnection.getResponseMessage();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block disconnects on the 200 return, on any other code and after an
                // exception.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            // Reached for any non-200 code, such as 404, or after an exception; null leads to the
            // failure toast.
            return null;
        }
    }

    //method to open Alert dialog when process is complete
    private void showOKDialog() {
        // Activity-level dialog used by validatePassword after a successful save; OK closes the
        // screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.dialog_reset_password_message));
        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                finish();
            }
        });

        builder.show();
    }

    /**
     * Dismisses the activity-level dialog from validatePassword, and cancels a running reset task
     * and dismisses its own dialog, so that no result is shown on this closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
        if (resetMailTask != null) {
            // cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so no dialog or toast follows.
            resetMailTask.cancel(false);
            if (resetMailTask.progressDialog != null)
                resetMailTask.progressDialog.dismiss();
        }
    }
}
