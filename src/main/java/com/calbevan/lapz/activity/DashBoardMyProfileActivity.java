/*
 * Shows and edits the signed-in Parse user's profile (username, email, full name, a profession
 * spinner and an institution auto-complete field) and offers password reset, logout, terms and
 * privacy dialogs. onCreate inflates the layout, binds the views and buttons, then fills the
 * fields from the current user. At that point the spinner holds only the saved profession or a
 * "profession" placeholder, and the institution field is disabled. fetchProfessions and
 * fetchInstitutions replace these with full lists, store them in professionList and
 * institutionList, restore the saved choices and enable the institution field. Saving checks the
 * fields against those lists, writes them to the current user in the background and returns to the
 * dashboard on success.
 */
package com.calbevan.lapz.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.DialogUtil;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.ProfInstService;
import com.calbevan.lapz.utils.ProfessionInstitutionLoader;
import com.calbevan.lapz.utils.Utilities;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Implements View.OnClickListener so that one onClick serves every button bound in
 * initializeScreen, and ProfInstService so that list data arrives through fetchInstitutions and
 * fetchProfessions.
 */
public class DashBoardMyProfileActivity extends BaseActivity implements View.OnClickListener, ProfInstService {

    private EditText ed_username;
    private EditText ed_email, ed_full_name;
    private Spinner ed_profession;
    private AutoCompleteTextView ed_institution;
    /**
     * Shared by logout and saveProfileInBackground: each creates a fresh dialog here, and its
     * callback cancels that dialog whatever the outcome.
     */
    private ProgressDialog progressDialog;
    private List<File> cameraImageFiles;

    /**
     * Null until fetchInstitutions runs; validateProfileChanges accepts a non-empty institution
     * only if it appears in this list.
     */
    private List<String> institutionList = null;
    /**
     * Null until fetchProfessions runs, after which index 0 holds the "profession" placeholder
     * ahead of the real entries.
     */
    private List<String> professionList = null;
    ProfInstService mService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("User Profile");
        // The loader receives this activity as its ProfInstService.
        mService = new ProfessionInstitutionLoader(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated separately, with no parent, so the same root view can be passed to
        // setContentView and to the font and keyboard helpers.
        View root = inflater.inflate(R.layout.activity_dashboard_my_profile, null, false);
        setContentView(root);
        Utilities.overrideFonts(this, root, "MuseoSans_500.otf");
        Utilities.setKeyBoardHandler(this, root);
        // initializeScreen must run before loadDefaultValues, because it assigns the view fields
        // that loadDefaultValues writes into.
        initializeScreen();
        initializeActionBar();
        loadDefaultValues();
    }

    /**
     * The action bar is hidden; this screen uses its own back and save controls, bound in
     * initializeScreen.
     */
    private void initializeActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setElevation(0);
        }
    }

    private void initializeScreen() {
        ed_username = findViewById(R.id.edit_username);
        ed_email = findViewById(R.id.edit_email);
        ed_full_name = findViewById(R.id.profile_edit_full_name);
        ed_profession = findViewById(R.id.edit_spinner_profession);
        ed_institution = findViewById(R.id.edit_institution);
        // Suggestions appear only once three characters are typed: "Uni" shows matches, "Un" does
        // not.
        ed_institution.setThreshold(3);
        findViewById(R.id.profile_misc_change_password).setOnClickListener(this);
        findViewById(R.id.profile_misc_logout).setOnClickListener(this);
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.button_save).setOnClickListener(this);
        findViewById(R.id.profile_misc_privacy_policy).setOnClickListener(this);
        findViewById(R.id.profile_misc_terms).setOnClickListener(this);
        findViewById(R.id.my_profile_btn_top_save).setOnClickListener(this);
    }

    /**
     * Copies the current user's stored values into the fields; with no signed-in user the fields
     * stay empty, and the institution field is disabled in both cases.
     */
    private void loadDefaultValues() {
        ParseUserLapz user = (ParseUserLapz) ParseUser.getCurrentUser();
        if (user != null) {
            String defaultEmail = user.getEmail();
            if (defaultEmail != null)
                ed_email.setText(defaultEmail);

            // Read from the "username" key, which saveProfileInBackground fills with the lowercase
            // form.
            ed_username.setText((String) user.get("username"));
            String defaultFullName = user.getFullName() != null ? user.getFullName() : "";
            if (!defaultFullName.isEmpty()) {
                ed_full_name.setText(defaultFullName);
            }
            // Until fetchProfessions supplies the full list, the spinner holds a single item: the
            // saved profession, or the "profession" placeholder that validation and saving treat
            // as no profession.
            if (!user.getProfession().isEmpty()) {

                final String[] notSelected = new String[]{user.getProfession()};
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_drop_item, R.id.simple_list_text, notSelected);
                ed_profession.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ed_profession.setSelection(0);

            } else {
                final String[] notSelected = new String[]{"profession"};
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_drop_item, R.id.simple_list_text, notSelected);
                ed_profession.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ed_profession.setSelection(0);
            }
        }
        // Enabled again only by fetchInstitutions, so the user cannot type an institution before
        // there is a list to check it against.
        ed_institution.setEnabled(false);
    }

    /**
     * Asks for confirmation first; only the positive button starts the non-cancelable background
     * logout.
     */
    private void logout() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(DashBoardMyProfileActivity.this);
        mBuilder.setMessage(getString(R.string.dialog_logout_title));
        mBuilder.setPositiveButton(getString(R.string.dialog_logout_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = new ProgressDialog(DashBoardMyProfileActivity.this);
                progressDialog.setMessage(getString(R.string.progress_logging_out));
                progressDialog.setCancelable(false);
                progressDialog.show();

                ParseUserLapz.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Cancelled before the error check, so the progress dialog closes on both
                        // success and failure.
                        progressDialog.cancel();
                        if (e == null) {
                            //user logged out successfully
                            Constants.likedList.clear();
                            // Besides clearing Constants.likedList, the pref_previously_started
                            // flag is reset to false.
                            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean(getString(R.string.pref_previously_started), false);
                            editor.apply();

                            Intent intent = new Intent(DashBoardMyProfileActivity.this, EntryActivity.class);
                            intent.putExtra("EXIT", false);
                            // CLEAR_TASK together with NEW_TASK starts EntryActivity as the root
                            // of a fresh task and removes this and every other activity, so Back
                            // cannot return to the profile.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);

                            finish();
                        } else {
                            //something went wrong
                            Toast.makeText(DashBoardMyProfileActivity.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = mBuilder.create();
        dialog.show();
    }

    /**
     * Sends a password reset request for the address passed as the first parameter. The result is
     * null when the address is invalid, the server does not answer 200 or the request throws
     * IOException, and then no confirmation dialog appears.
     */
    private class ResetMailTask extends AsyncTask<String, Void, String> {


        /**
         * The task has its own dialog, separate from the activity's progressDialog, so a reset
         * does not replace the logout or save dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the email field's text passed in onClick; this runs off the UI thread.
            return requestResetMail(params[0]);
        }

        /**
         * Not cancelable, so only the OK button closes it.
         */
        private void showOKDialog() {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashBoardMyProfileActivity.this);

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder
                    .setMessage(getResources().getString(R.string.forgot_password_mail))
                    .setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //if this button is clicked, just close
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onClick creates a new task for each request, and an AsyncTask executes only once, so
            // this branch creates the dialog; it is non-cancelable and stays until onPostExecute
            // dismisses it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DashBoardMyProfileActivity.this, "Password Reset", getString(R.string.progress_resetting_password), false, false);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String httpResponse) {
            super.onPostExecute(httpResponse);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Only a non-null response shows the mail-sent dialog. An invalid address has
            // already had its own toast; any other null result gets the failure toast.
            if (httpResponse != null) {
                Log.d("Change password", "HttpResponse: " + httpResponse);
                showOKDialog();
            } else if (Utilities.validateEmail(ed_email.getText().toString())) {
                Toast.makeText(DashBoardMyProfileActivity.this, getString(R.string.sending_mail_failure), Toast.LENGTH_SHORT).show();
            }

        }

        // Requests a password reset mail for the given address and returns the server's response message
        private String requestResetMail(String email) {
            HttpURLConnection connection = null;
            URL url = null;
            // An invalid address sends no request: the error toast is posted to the UI thread,
            // because this method runs in doInBackground, and null is returned.
            if (Utilities.validateEmail(email)) {
                try {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                            .permitAll().build();
                    StrictMode.setThreadPolicy(policy);

                    url = new URL("https://www.password-service.example/app/resetPassword?email=" + URLEncoder.encode(email.trim(), "UTF-8"));
                    connection = (HttpURLConnection) url.openConnection();
                    // Reading the response code performs the request; only a 200 means the mail
                    // was sent, and then the status reason phrase is returned.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        return connection.getResponseMessage();
                } catch (IOException e) {
                    // A failed request is only logged and falls through to the null return, which
                    // gives the failure toast in onPostExecute.
                    e.printStackTrace();
                } finally {
                    // Runs after both the 200 return and a failure, so the connection is released
                    // either way.
                    if (connection != null)
                        connection.disconnect();
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DashBoardMyProfileActivity.this, getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                    }
                });

            }

            return null;
        }

    }


    @Override
    public void onClick(View v) {
        // Ids not matched below fall through and do nothing.
        int id = v.getId();
        switch (id) {
            // The bottom and top save buttons share the same validation path.
            case R.id.button_save:
            case R.id.my_profile_btn_top_save:
                validateProfileChanges();
                break;
            case R.id.profile_misc_change_password:
                // Facebook-linked accounts get an alert instead of a reset request.
                if (ParseFacebookUtils.isLinked(ParseUser.getCurrentUser())) {
                    DialogUtil.showAlert(DashBoardMyProfileActivity.this, "password cannot be changed with facebook login", "", null);
                    Log.d("Login status", "User logged in through fb");
                } else {
                    // Uses the text currently in the email field, which may differ from the stored
                    // address if the user has edited it without saving.
                    String emailAddress = ed_email.getText().toString();
                    ResetMailTask resetMailTask = new ResetMailTask();
                    resetMailTask.execute(emailAddress);
                }
                break;
            case R.id.profile_misc_logout:
                logout();
                break;
            case R.id.profile_misc_terms:
                // The bundled terms page is shown in a WebView inside a cancelable dialog at font
                // size 12.
                WebView termsView = new WebView(this);
                termsView.loadUrl("file:///android_asset/tc.html");
                // API 19 and above draw the WebView on a hardware layer; older versions draw it in
                // software.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // enable hardware acceleration
                    termsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                } else {
                    // older android version, disable hardware acceleration
                    termsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                termsView.getSettings().setDefaultFontSize(12);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setView(termsView);
                alert.setCancelable(true);
                AlertDialog dialog = alert.create();
                dialog.show();
                break;
            case R.id.profile_misc_privacy_policy:

                // Built the same way as the terms dialog, but loading the bundled privacy page.
                WebView privacyView = new WebView(this);
                privacyView.loadUrl("file:///android_asset/privacy.html");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // enable hardware acceleration
                    privacyView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                } else {
                    // older android version, disable hardware acceleration
                    privacyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                privacyView.getSettings().setDefaultFontSize(12);
                AlertDialog.Builder privacyAlert = new AlertDialog.Builder(this);
                privacyAlert.setView(privacyView);
                privacyAlert.setCancelable(true);
                AlertDialog privacyDialog = privacyAlert.create();
                privacyDialog.show();
                break;
            // Leaves with the same left-to-right transition as onBackPressed.
            case R.id.txt_back:
                finish();
                overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows an alert and stops the save: e.g. username
     * "ab" (length 2 < 3) is rejected before the email is looked at. The placeholder profession
     * and an empty institution both pass.
     */
    private void validateProfileChanges() {
        String username = ed_username.getText().toString().trim();
        String email = ed_email.getText().toString().trim();
        String fullName = ed_full_name.getText().toString().trim();
        // The spinner's current item, which is the "profession" placeholder when nothing has been
        // chosen.
        String profession = ed_profession.getSelectedItem().toString().trim();
        String institution = ed_institution.getText().toString().trim();
        if (username.length() < 3) {
            DialogUtil.showAlert(this, getString(R.string.error_username), "Username too short!", null);
            return;
        } else if (!Utilities.validateEmail(email)) {
            DialogUtil.showAlert(this, getString(R.string.error_email), getString(R.string.empty_email_title), null);
            return;
        } else if (!profession.equalsIgnoreCase("profession") && professionList != null // null: only the saved one shown yet
                && !professionList.contains(profession)) {
            // Without a return this still ends here, because the remaining branches are else-if
            // arms.
            DialogUtil.showAlert(DashBoardMyProfileActivity.this, "please select a profession", "", null);
        } else if (!institution.isEmpty() && !institutionList.contains(institution)) {
            DialogUtil.showAlert(DashBoardMyProfileActivity.this, "please select an institution", "", null);
        } else {
            // Non-cancelable, so the screen is blocked until the save callback cancels the dialog.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_updating_profile));
            progressDialog.setCancelable(false);
            progressDialog.show();
            saveProfileInBackground(username, email, fullName, profession, institution);
        }
    }

    /**
     * Writes all five values to the current user and saves it asynchronously; the callback runs
     * once the save finishes.
     */
    private void saveProfileInBackground(String username, String email, String fullName, String profession, String institution) {
        ParseUserLapz user = (ParseUserLapz) ParseUserLapz.getCurrentUser();
        user.setUsername(username);
        user.setEmail(email);
        user.setFullName(fullName);
        // The placeholder, in any letter case (e.g. "Profession"), is stored as an empty
        // profession.
        user.setProfession(profession.equalsIgnoreCase("profession") ? "" : profession);
        user.setInstitution(institution);
        // Overwrites the "username" key with the lowercase form: "RunnerX" is stored as "runnerx".
        user.put("username",username.toLowerCase());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // On success the dialog closes, a "profile" broadcast is sent, and the "saved"
                    // alert receives a Runnable that opens DashBoardMainActivity and finishes this
                    // screen.
                    progressDialog.cancel();
                    Utilities.sendBroadcast(DashBoardMyProfileActivity.this, "profile");
                    DialogUtil.showAlert(DashBoardMyProfileActivity.this, "saved", "", new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(DashBoardMyProfileActivity.this, DashBoardMainActivity.class));
                            finish();
                        }
                    });
                } else {
                    // On failure the user stays on the screen, with the transformed Parse message
                    // under the error title.
                    progressDialog.cancel();
                    DialogUtil.showAlert(DashBoardMyProfileActivity.this, ParseUtils.transformError(e.getMessage()), getString(R.string.error_title), null);
                }
            }
        });
    }

    /**
     * Handles only the image request with RESULT_OK. It takes the Intent's data Uri when present,
     * and otherwise the first file in cameraImageFiles that exists on disk.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.ACTIVITY_REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            Uri capturedImageUri;
            if (data == null) {
                for (int i = 0; i < cameraImageFiles.size(); i++) {
                    if (cameraImageFiles.get(i).exists()) {
                        capturedImageUri = Uri.fromFile(cameraImageFiles.get(i));
                        break;
                    }
                }
            } else if (data.getData() == null) {
                for (int i = 0; i < cameraImageFiles.size(); i++) {
                    if (cameraImageFiles.get(i).exists()) {
                        capturedImageUri = Uri.fromFile(cameraImageFiles.get(i));
                        break;
                    }
                }
            } else {
                capturedImageUri = data.getData();
            }
        }
    }

    @Override
    public void fetchInstitutions(List<String> institutions) {
        // Kept so that validateProfileChanges can reject institutions not in this list;
        // suggestions use the multi-line item layout.
        institutionList = institutions;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_drop_item_multi_line, R.id.simple_list_text, institutionList.toArray(new String[institutionList.size()]));
        ed_institution.setAdapter(adapter);

        ParseUserLapz user = (ParseUserLapz) ParseUserLapz.getCurrentUser();
        if (user != null) {
            // Restores the saved institution, or shows an "institution" hint when none is saved.
            if (!user.getInstitution().isEmpty()) {
                ed_institution.setText(user.getInstitution());
            } else {
                ed_institution.setHint("institution");
            }
        }

        // Undoes the disabling done in loadDefaultValues, now that there is a list to check
        // against.
        ed_institution.setEnabled(true);
    }

    @Override
    public void fetchProfessions(List<String> professions) {
        // The list is kept by reference, so the placeholder is inserted into the very list the
        // caller passed in.
        professionList = professions;
        // The placeholder sits at index 0, so it is the default selection and the fallback of
        // getProfessionIndex.
        professionList.add(0, "profession");
        // Replaces the one-item adapter from loadDefaultValues, greying the placeholder and
        // drawing real entries in black.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_drop_item, R.id.simple_list_text, professionList.toArray(new String[professionList.size()])) {
            @Override
            public android.view.View getDropDownView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.view.View view = super.getDropDownView(position, convertView, parent);
                LinearLayout layout = (LinearLayout) view;
                TextView txt_sp_item = layout.findViewById(R.id.simple_list_text);
                // the "profession" placeholder is shown greyed out
                if (txt_sp_item.getText().toString().equalsIgnoreCase("profession")) {
                    txt_sp_item.setTextColor(Color.GRAY);
                } else {
                    txt_sp_item.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                LinearLayout layout = (LinearLayout) super.getView(position, convertView, parent);
                TextView txt_sp_item = layout.findViewById(R.id.simple_list_text);
                if (txt_sp_item.getText().toString().equalsIgnoreCase("profession")) {
                    txt_sp_item.setTextColor(Color.GRAY);
                }
                return layout;
            }
        };
        ed_profession.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        ed_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ParseUserLapz user = (ParseUserLapz) ParseUserLapz.getCurrentUser();
        if (user != null) {
            // With no saved profession, the placeholder at index 0 stays selected.
            if (!user.getProfession().isEmpty())
                ed_profession.setSelection(getProfessionIndex(user.getProfession()));
        }
    }

    /**
     * Returns the spinner index of the given profession, falling back to 0, the placeholder, when
     * indexOf reports no match.
     */
    private int getProfessionIndex(String profession) {
        // Matching is exact and case-sensitive: for ["profession", "Nurse", "Teacher"], "Teacher"
        // gives 2, while "teacher" or "Pilot" give -1 and so fall back to 0.
        int position = professionList.indexOf(profession);
        return position >= 0 ? position : 0;
    }

    /**
     * Same exit as the back label: finish with the left-to-right transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
    }
}
