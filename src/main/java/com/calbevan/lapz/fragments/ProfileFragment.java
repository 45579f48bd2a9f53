/*
 * Lets the signed-in Parse user view and edit username, email, full name, profession and
 * institution, and reach password reset, logout, the bundled policy pages and a module request.
 * onCreateView binds the views, creates a ProfessionInstitutionLoader with this fragment as its
 * ProfInstService, and fills the form from the current user. The full lists arrive later through
 * fetchProfessions and fetchInstitutions, which replace the single-item profession spinner and
 * enable the institution field. Saving goes from validateProfileChanges to
 * saveProfileInBackground, and results reach the host activity through
 * OnProfileFragmentInteractionListener. Save and logout share the progressDialog field, while
 * ResetMailTask keeps its own.
 */
package com.calbevan.lapz.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.EntryActivity;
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
 * Serves as the click handler for every button bound in onCreateView and as the ProfInstService
 * whose fetch methods receive the profession and institution lists.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, ProfInstService {
    private EditText ed_username;
    private EditText ed_email;
    private EditText ed_full_name;
    private Spinner ed_profession;
    /**
     * Holds the loader built in onCreateView, which is given this fragment as its ProfInstService.
     */
    ProfInstService mService = null;
    private AutoCompleteTextView ed_institution;
    private Context mContext = null;
    private OnProfileFragmentInteractionListener mListener = null;
    private List<File> cameraImageFiles;
    /**
     * Both lists stay null until their fetch callback runs; validateProfileChanges reads a null
     * professionList as meaning that only the saved profession is shown.
     */
    private List<String> institutionList = null;
    private List<String> professionList = null;
    // Progress Dialog
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so every later mListener call can
        // rely on a non-null listener.
        if (context instanceof OnProfileFragmentInteractionListener)
            mListener = (OnProfileFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnProfileFragmentInteractionListener");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity becomes the context for every adapter, dialog and toast in this class.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        ed_username = rootView.findViewById(R.id.edit_username);
        ed_email = rootView.findViewById(R.id.edit_email);
        ed_full_name = rootView.findViewById(R.id.profile_edit_full_name);
        ed_profession = rootView.findViewById(R.id.edit_spinner_profession);
        ed_institution = rootView.findViewById(R.id.edit_institution);
        // Suggestions appear only from the third typed character on, so "Uni" shows them but "Un"
        // does not.
        ed_institution.setThreshold(3);

        rootView.findViewById(R.id.profile_misc_change_password).setOnClickListener(this);
        rootView.findViewById(R.id.profile_misc_logout).setOnClickListener(this);
        rootView.findViewById(R.id.txt_back).setOnClickListener(this);
        rootView.findViewById(R.id.button_save).setOnClickListener(this);
        rootView.findViewById(R.id.profile_misc_privacy_policy).setOnClickListener(this);
        rootView.findViewById(R.id.profile_misc_terms).setOnClickListener(this);
        rootView.findViewById(R.id.my_profile_btn_top_save).setOnClickListener(this);
        rootView.findViewById(R.id.profile_misc_request_module).setOnClickListener(this);

        mService = new ProfessionInstitutionLoader(this);

        // Runs before any list has loaded, so the spinner first holds only the saved profession or
        // the placeholder.
        loadDefaultValues();

        return rootView;
    }

    private void loadDefaultValues() {

        // With no current user every field stays as inflated; the institution field is disabled in
        // either case.
        ParseUserLapz parseUser = (ParseUserLapz) ParseUserLapz.getCurrentUser();

        if (parseUser != null) {
            String email = parseUser.getEmail();
            if (email != null) {
                ed_email.setText(email);
            }

            ed_username.setText((String) parseUser.get("username"));

            String fullName = "";
            if (parseUser.getFullName() != null) {
                fullName = parseUser.getFullName();
            }

            if (!fullName.isEmpty()) {
                ed_full_name.setText(fullName);
            }

            // A one-item adapter shows the saved profession before fetchProfessions supplies the
            // full list, and validation accepts it while professionList is still null. An empty
            // saved value shows the "profession" placeholder, which saveProfileInBackground turns
            // back into an empty string.
            if (!parseUser.getProfession().isEmpty()) {
                String[] professions = {parseUser.getProfession()};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_drop_item,
                        R.id.simple_list_text, professions);
                ed_profession.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ed_profession.setSelection(0);
            } else {
                String[] professions = {"profession"};
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_drop_item,
                        R.id.simple_list_text, professions);
                ed_profession.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                ed_profession.setSelection(0);
            }
        }

        // Stays disabled until fetchInstitutions supplies the list that a typed institution must
        // match.
        ed_institution.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                mListener.onProfileFragmentBackPressed();
                break;
            // Both save buttons share one validation and save path.
            case R.id.button_save: {
                validateProfileChanges();
                break;
            }
            case R.id.my_profile_btn_top_save: {
                validateProfileChanges();
                break;
            }
            case R.id.profile_misc_logout: {
                logout();
                break;
            }
            case R.id.profile_misc_privacy_policy:
                // Shows the bundled privacy page in a WebView inside a cancelable dialog, drawn
                // with a hardware layer on KITKAT (API 19) and later and with a software layer
                // before that.
                WebView wv = new WebView(mContext);
                wv.loadUrl("file:///android_asset/privacy.html");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                wv.getSettings().setDefaultFontSize(12);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setView(wv);
                dialogBuilder.setCancelable(true);
                dialogBuilder.create().show();
                break;
            case R.id.profile_misc_terms: {
                // Works the same way as the privacy case, but for the terms asset.
                WebView termWv = new WebView(mContext);
                termWv.loadUrl("file:///android_asset/tc.html");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    termWv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                else
                    termWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                termWv.getSettings().setDefaultFontSize(12);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setView(termWv);
                alertBuilder.setCancelable(true);
                alertBuilder.create().show();
                break;
            }
            case R.id.profile_misc_change_password: {
                final ParseUser parseUser = ParseUser.getCurrentUser();
                // Facebook-linked accounts get an alert and no reset request is sent.
                if (ParseFacebookUtils.isLinked(parseUser)) { // Check if user is linked to Facebook ( Facebook login)
                    DialogUtil.showAlert(mContext, "password cannot be changed with facebook login", "", null);
                    Log.d("Login status", "User logged in through fb");
                    break;
                } else {
                    // The address comes from the email field as currently typed, not from the
                    // saved user, and ResetMailTask validates it before any request.
                    final String Email = ed_email.getText().toString();
                    new ResetMailTask().execute(Email);

                }
                break;
            }
            case R.id.profile_misc_request_module:
                mListener.onRequestAnotherModule();
                break;

        }
    }

    @Override
    public void fetchInstitutions(List<String> ins) {

        institutionList = ins;
        // The adapter gets an array copy of the list, so later changes to institutionList do not
        // reach it.
        ArrayAdapter institutionAdapter = new ArrayAdapter<String>(mContext,
                R.layout.simple_drop_item_multi_line, R.id.simple_list_text,
                institutionList.toArray(new String[institutionList.size()]));


        ed_institution.setAdapter(institutionAdapter);

        ParseUserLapz parseUser = (ParseUserLapz) ParseUserLapz.getCurrentUser();

        // A saved institution is filled in only now, once the list it must match exists; otherwise
        // the hint asks for one.
        if (parseUser != null) {
            if (!parseUser.getInstitution().isEmpty()) {
                ed_institution.setText(parseUser.getInstitution());
            } else {
                ed_institution.setHint("institution");
            }
        }

        ed_institution.setEnabled(true);
    }

    @Override
    public void fetchProfessions(List<String> profList) {

        professionList = profList;
        // Index 0 is always the "profession" placeholder; getProfessionIndex falls back to it, and
        // the adapter greys it. This mutates the caller's list.
        professionList.add(0, "profession");

        // The anonymous subclass greys the placeholder both in the dropdown rows and in the
        // collapsed spinner; the dropdown also sets every other row to black.
        ArrayAdapter<String> profAdapter = new ArrayAdapter<String>(mContext, R.layout.simple_drop_item,
                R.id.simple_list_text, professionList.toArray(new String[professionList.size()])) {
            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View dropDownView = super.getDropDownView(position, convertView, parent);
                TextView text = dropDownView.findViewById(R.id.simple_list_text);
                if (text.getText().toString().equalsIgnoreCase("profession")) {
                    text.setTextColor(Color.GRAY);
                } else {
                    text.setTextColor(Color.BLACK);
                }
                return dropDownView;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
                TextView text = row.findViewById(R.id.simple_list_text);
                if (text.getText().toString().equalsIgnoreCase("profession")) {
                    text.setTextColor(Color.GRAY);
                }
                return row;
            }
        };

        ed_profession.setAdapter(profAdapter);
        profAdapter.notifyDataSetChanged();

        // Does nothing; the chosen profession is read through getSelectedItem at save time.
        ed_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Example: fetched ["Nurse","Doctor"] becomes ["profession","Nurse","Doctor"], so a saved
        // "Doctor" selects index 2 and a saved value missing from the list selects 0.
        ParseUserLapz parseUser = (ParseUserLapz) ParseUserLapz.getCurrentUser();

        if (parseUser != null) {
            if (!parseUser.getProfession().isEmpty()) {
                ed_profession.setSelection(getProfessionIndex(parseUser.getProfession()));
            }
        }
    }

    private int getProfessionIndex(String profession) {
        // A linear search: the placeholder at index 0 leaves professionList unsorted. A miss gives
        // -1, which maps to 0, the placeholder.
        int selected = professionList.indexOf(profession);
        return selected < 0 ? 0 : selected;
    }

    /**
     * Runs the checks in order and shows only the first failure: a username of at least three
     * characters after trimming, an email that Utilities.validateEmail accepts, a profession that
     * is the placeholder or in the loaded list, and an institution that is empty or in the loaded
     * list. For example, " ab " trims to "ab" and fails the first check.
     */
    private void validateProfileChanges() {
        String reqUsername = ed_username.getText().toString().trim();
        String reqEmail = ed_email.getText().toString().trim();
        String reqFullName = ed_full_name.getText().toString().trim();
        String reqProfession = ed_profession.getSelectedItem().toString().trim();
        String reqInstitution = ed_institution.getText().toString().trim();

        boolean validated = false;
        if (reqUsername.length() < 3) {
            DialogUtil.showAlert(mContext, getString(R.string.error_username), "Username too short!", null);
            validated = false;
        } else if (!Utilities.validateEmail(reqEmail)) {
            DialogUtil.showAlert(mContext, getString(R.string.error_email), getString(R.string.empty_email_title), null);
            validated = false;
        } else if (!(reqProfession.equalsIgnoreCase("profession") || professionList == null // only the saved one shown yet
                || professionList.contains(reqProfession))) {
            DialogUtil.showAlert(mContext, "please select a profession", "", null);
            validated = false;
        } else if (!reqInstitution.isEmpty() && !institutionList.contains(reqInstitution)) {
            DialogUtil.showAlert(mContext, "please select an institution", "", null);
            validated = false;
        } else {
            validated = true;
        }

        // The dialog cannot be cancelled, so it blocks further taps until the save callback
        // cancels it.
        if (validated) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.progress_updating_profile));
            progressDialog.setCancelable(false);
            progressDialog.show();

            saveProfileInBackground(reqUsername, reqEmail, reqFullName, reqProfession, reqInstitution);
        }
    }

    /**
     * Expects a current user, writes all five values to it and saves them asynchronously.
     */
    private void saveProfileInBackground(String reqUsername, String reqEmail, String reqFullName, String reqProfession, String reqInstitution) {
        final ParseUserLapz parseUser = (ParseUserLapz) ParseUserLapz.getCurrentUser();
        parseUser.setUsername(reqUsername);
        parseUser.setEmail(reqEmail);
        parseUser.setFullName(reqFullName);
        // Turns the placeholder back into an empty profession, which matches the emptiness checks
        // in loadDefaultValues and fetchProfessions.
        parseUser.setProfession(reqProfession.equalsIgnoreCase("profession") ? "" : reqProfession);
        parseUser.setInstitution(reqInstitution);

        // Sets the "username" key that loadDefaultValues reads to the lower-cased name after
        // setUsername, so "Alice" is stored as "alice".
        parseUser.put("username", reqUsername.toLowerCase());

        // On success the dialog closes, a "profile" broadcast goes out, and the listener hears of
        // the update only after the user dismisses the "saved" alert. On failure
        // ParseUtils.transformError turns the Parse message into the alert text.
        parseUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    progressDialog.cancel();
                    Utilities.sendBroadcast(getActivity(), "profile");
                    DialogUtil.showAlert(mContext, "saved", "", new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProfileFragmentProfileUpdated();
                        }
                    });

                } else {
                    progressDialog.cancel();
                    DialogUtil.showAlert(mContext, ParseUtils.transformError(e.getMessage()), getString(R.string.error_title), null);
                }
            }
        });
    }

    //AsyncTask class requesting a password reset mail
    private class ResetMailTask extends AsyncTask<String, Void, String> {

        /**
         * Shadows the fragment's progressDialog field, so a reset never closes a save or logout
         * dialog.
         */
        private ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; onClick passes exactly one email.
            return requestResetMail(params[0]);
        }

        /**
         * Shows a non-cancelable confirmation that the reset mail was sent, closed only by its OK
         * button.
         */
        private void showOKDialog() {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage(getResources().getString(R.string.forgot_password_mail));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each click creates a new task, so this field starts null and ProgressDialog.show
            // creates and displays a dialog that cannot be cancelled.
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(mContext, "Password Reset", getString(R.string.progress_resetting_password),
                        false, false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Closes the spinner before any result dialog or toast appears, so the two never
            // overlap.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A null result means an invalid email (a toast was already shown), a status other
            // than 200 or an IOException; none shows the confirmation dialog, and the last two
            // get a failure toast here.
            if (result != null) {
                Log.d("Change password", "HttpResponse: " + result);
                showOKDialog();
            } else if (Utilities.validateEmail(ed_email.getText().toString())) {
                Toast.makeText(mContext, getString(R.string.sending_mail_failure), Toast.LENGTH_SHORT).show();
            }
        }

        // Sends the reset request and returns the server's response message, or null on failure
        private String requestResetMail(String email) {
            // An invalid address never opens a connection and goes straight to the toast branch.
            if (Utilities.validateEmail(email)) {
                HttpURLConnection urlConnection = null;
                try {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                    URL url = new URL("https://www.reset-service.example/api/resetPassword?email="
                            + URLEncoder.encode(email.trim(), "UTF-8"));
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Opening the connection does not send anything; asking for the response
                    // code performs the request. Only a 200 means the mail was sent, and then the
                    // HTTP status text (for example "OK") is returned, not the body.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        return urlConnection.getResponseMessage();
                } catch (IOException e) {
                    // A failed request falls through to the final return null.
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return on status 200.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            } else {
                // This method runs on the background thread from doInBackground, so the toast is
                // posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, getString(R.string.error_email), Toast
                                .LENGTH_SHORT).show();
                    }
                });
            }

            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the image request code with RESULT_OK. A result with no data URI counts as
        // a camera capture and takes the first existing file in cameraImageFiles; otherwise the
        // returned URI is used.
        if (requestCode == Constants.ACTIVITY_REQUEST_CODE_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                for (int i = 0; i < cameraImageFiles.size(); i++) {
                    if (cameraImageFiles.get(i).exists()) {
                        break;
                    }
                }
                return;
            }

            final boolean isCamera = data.getData() == null;

            Uri selectedImageUri;
            if (isCamera) {
                for (int i = 0; i < cameraImageFiles.size(); i++) {
                    if (cameraImageFiles.get(i).exists()) {
                        selectedImageUri = Uri.fromFile(cameraImageFiles.get(i));
                        break;
                    }
                }
            } else {
                selectedImageUri = data.getData();
            }
        }
    }

    /**
     * Asks for confirmation first, and only the positive button logs out.
     */
    private void logout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.dialog_logout_title));

        alertDialog.setPositiveButton(getString(R.string.dialog_logout_positive_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Reuses the shared progressDialog field, and since it cannot be cancelled the
                // user waits for the logout callback.
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setMessage(getString(R.string.progress_logging_out));
                progressDialog.setCancelable(false);
                progressDialog.show();

                ParseUserLapz.logOutInBackground(new LogOutCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Cancelled before the result is checked, so the dialog closes on both
                        // success and failure.
                        progressDialog.cancel();
                        if (e == null) {
                            // Clears the in-memory liked list and resets the previously-started
                            // preference, then opens EntryActivity with CLEAR_TASK and NEW_TASK so
                            // the old task, this activity included, leaves the back stack.
                            Constants.likedList.clear();
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext()).edit();
                            editor.putBoolean(getString(R.string.pref_previously_started), Boolean.FALSE);
                            editor.apply();
                            Intent intent = new Intent(mContext, EntryActivity.class);
                            intent.putExtra("EXIT", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            // On failure the user stays on this screen and sees the transformed
                            // Parse message.
                            Toast.makeText(mContext, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });


            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Showing Alert Message
        alertDialog.create().show();
    }

    /**
     * Callbacks that onAttach requires the host activity to implement: back from txt_back, a
     * profile update once the "saved" alert is dismissed, and a request for another module.
     */
    public interface OnProfileFragmentInteractionListener {
        void onProfileFragmentBackPressed();

        void onProfileFragmentProfileUpdated();

        void onRequestAnotherModule();
    }
}
