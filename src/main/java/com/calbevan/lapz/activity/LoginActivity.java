/*
 * Signs a user in, either with a username or email and password through Parse, or through Facebook
 * via ParseFacebookUtils. On success, every path stores a Firebase token registration for the
 * user, marks the app as previously started in default preferences, and opens HomeActivity.
 * HomeActivity is not opened when the starting intent carries a "login" extra. Email input is
 * first resolved to a username with a user query, because the Parse login call needs the username.
 * Back and forgot-password leave through EntryActivity and ForgotPasswordActivity respectively.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.DialogUtil;
import com.calbevan.lapz.utils.RegisterUserForNotificationModel;
import com.calbevan.lapz.utils.ServiceGenerator;
import com.calbevan.lapz.utils.Utilities;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is login screen activity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input layouts whose inner EditText holds the typed value; login() reads them via
     * getEditText().
     */
    private TextInputLayout ed_username, ed_password;
    /**
     * Created afresh on each password login attempt and cancelled by whichever callback ends that
     * attempt.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Send screen name to the tracker
        super.sendTracker("Login");
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_login, null);
        setContentView(view);
        // Cal override fonts
        Utilities.overrideFonts(this, view, "MuseoSans_500.otf");
        // Set Key board handler
        Utilities.setKeyBoardHandler(this, view);
        // Initialize screen components
        initializeScreen();
    }

    /**
     * Initialize screen components.
     */
    private void initializeScreen() {

        ed_username = findViewById(R.id.edit_user_name);
        ed_password = findViewById(R.id.edit_password);

        Button btn_login = findViewById(R.id.button_login);
        ImageView btn_facebook = findViewById(R.id.button_facebook);
        TextView txt_forgotPassword = findViewById(R.id.text_forgot_password);
        View btn_back = findViewById(R.id.login_btn_back);

        btn_back.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_facebook.setOnClickListener(this);
        txt_forgotPassword.setOnClickListener(this);
    }

    /**
     * Called in screen view is clicked.
     * @param view : the clicked view.
     */
    @Override
    public void onClick(View view) {

        // Routes the four clickable views registered in initializeScreen; other ids fall through
        // and do nothing.
        switch (view.getId()) {
            case R.id.login_btn_back:
                onBackPressed();
                break;
            case R.id.button_facebook:
                facebookLogin();
                break;
            case R.id.button_login:
                login();
                break;
            case R.id.text_forgot_password:
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                // Finishing here means going back from the forgot-password screen does not return
                // to this instance.
                finish();
                overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
                break;
        }

    }

    /**
     * Perform Facebook Login.
     */
    private void facebookLogin() {
        List<String> permissions = Arrays.asList("email", "public_profile");

        // An existing Facebook session is ended first, so the Parse login below starts from a
        // fresh Facebook sign-in.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this,
                permissions, new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException err) {

                        // New and returning users take the same steps: register the token as "fb_"
                        // plus the Parse username, set the previously-started flag, then fetch
                        // name and email. When both user and err are null, nothing is shown.
                        if (user != null) {
                            if (user.isNew()) {
                                sendTokenToFirebase("fb_" + user.getUsername());
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                                editor.apply();
                                // The cast succeeds only if Parse handed back a ParseUserLapz
                                // instance.
                                getUserDetailsFromFb((ParseUserLapz) user);

                            } else {
                                sendTokenToFirebase("fb_" + user.getUsername());
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                                editor.apply();
                                getUserDetailsFromFb((ParseUserLapz) user);

                            }
                        } else if (err != null) {
                            Toast.makeText(LoginActivity.this,
                                    "Cannot Login. Please try later", Toast.LENGTH_LONG).show();
                            Log.e("Login::143", "Cannot perform fb login", err);
                        }
                    }
                }

        );
    }

    /**
     * Getting our the user information from Facebook.
     * @param user : The logged in user.
     */
    private void getUserDetailsFromFb(final ParseUserLapz user) {
        Bundle parameters = new Bundle();
        // Asks the Graph API for email, name and picture of the signed-in Facebook account; only
        // email and name are copied onto the user.
        parameters.putString("fields", "email, name, picture");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        Log.d("Graph response", "onCompleted: " + response.toString());
                        try {
                            // getString throws JSONException if the response lacks email or name;
                            // the catch then only logs, so nothing is saved and the dashboard does
                            // not open.
                            user.setEmail(response.getJSONObject().getString("email"));
                            user.setFullName(response.getJSONObject().getString("name"));
                            user.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    // The dashboard opens once the save callback runs, whatever
                                    // its exception; a "login" extra on the starting intent
                                    // suppresses it and leaves this screen open.
                                    if (getIntent().getStringExtra("login") == null) {
                                        openDashboard(user.getFullName());
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        request.executeAsync();
    }

    /**
     * Perform Login
     */
    private void login() {

        final String userNameStr = ed_username.getEditText().getText().toString().toLowerCase().trim();
        final String passwordStr = ed_password.getEditText().getText().toString().trim();

        // Validate username
        if (TextUtils.isEmpty(userNameStr) || (userNameStr.length() < 3)) {
            DialogUtil.showAlert(LoginActivity.this, getString(R.string.alert_username_empty),
                    "login", null);
        }
        // Validate password
        else if (passwordStr.length() <= 0) {
            ed_password.requestFocus();
            DialogUtil.showAlert(LoginActivity.this, getString(R.string.alert_password_empty),
                    getString(R.string.alert_title_password), null);
        }
        // Validate internet
        else if (SplashActivity.isInternetUnavailable(LoginActivity.this)) {
            DialogUtil.showAlert(LoginActivity.this, "Unable to connect to the internet",
                    getString(R.string.alert_title_signin), null);
        }
        // Proceed With Login
        else {
            // Initialize progress dialog with message
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage(getString(R.string.progress_logging_in));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Any "@" marks the input as an email. It must match the stored email field exactly
            // before the linked username can be used for login.
            if (userNameStr.contains("@")) {

                // Inner query
                ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
                userQuery.whereEqualTo("email", userNameStr);

                // Execute  inner query in background
                userQuery.getFirstInBackground(new GetCallback<ParseUser>() {
                    @Override
                    public void done(ParseUser parseUser, ParseException err) {
                        // No user has this email
                        if (parseUser == null) {
                            // Cancelled here because loginInBackground, which would otherwise
                            // cancel it, is never reached on this branch.
                            progressDialog.cancel();
                            DialogUtil.showAlert(LoginActivity.this,
                                    "we were unable to find this username and password combination", "error", null);

                        } else {
                            // Logs in with the stored username, so the token sent below is
                            // registered under that username rather than the email typed.
                            loginInBackground((String) parseUser.get("username"), passwordStr);
                        }
                    }
                });

            } else {
                loginInBackground(userNameStr, passwordStr);
            }
        }
    }

    /**
     * Perform the login in background.
     * @param password : The password entered by the user.
     * @param userNameStr : The username entered by the user.
     */
    private void loginInBackground(final String userNameStr, String password) {
        // Login the parse user
        ParseUserLapz.logInInBackground(userNameStr, password, new LogInCallback() {

            @Override
            public void done(ParseUser user, ParseException e) {
                // Cancelled before the result is checked, so the dialog closes on both success and
                // failure.
                progressDialog.cancel();
                if (user != null) {
                    // Password users are registered under the plain username, while Facebook users
                    // get the "fb_" prefix.
                    sendTokenToFirebase(userNameStr);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    editor.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                    editor.apply();
                    if (getIntent().getStringExtra("login") == null) {
                        openDashboard(userNameStr);
                    }
                } else {
                    DialogUtil.showAlert(LoginActivity.this, getString(R.string.loginError),
                            getString(R.string.alert_title_signin), null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send Firebase Token.
     * @param username : Username of the user
     */
    private void sendTokenToFirebase(final String username) {

        SharedPreferences sharedInfo = getSharedPreferences("firebasePref", MODE_PRIVATE);
        final SharedPreferences.Editor spEdit = sharedInfo.edit();
        // An empty or absent stored token skips the request entirely, so nothing is sent.
        String token = sharedInfo.getString("firebaseToken", "");

        if (!token.isEmpty()) {

            RegisterUserForNotificationModel registerModel = new RegisterUserForNotificationModel(token, username);

            ServiceGenerator.getRestWebService().sendFirebaseToken(registerModel).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("Firebase token", "onResponse: " + response.isSuccessful() + " " + response.body());

                    // The token is deleted only on a case-insensitive "ok" body. Any other
                    // response keeps it, so the next successful login sends it again.
                    if (response.body() != null && response.body().equalsIgnoreCase("ok")) {
                        spEdit.remove("firebaseToken");
                        spEdit.apply();
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // The stored token is kept on failure, so the message asks for a fresh login,
                    // which will retry the send.
                    Toast.makeText(LoginActivity.this, "Notifications not subscribed. Please login again.", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Open the dashboard.
     * @param userNameStr : Username of the user
     */
    private void openDashboard(final String userNameStr) {
        Toast.makeText(LoginActivity.this, getString(R.string.toast_welcome) + " " + userNameStr,
                Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finished so that back from HomeActivity does not return to the login form.
        finish();
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    /**
     * Call the facebook utils in login
     * @param requestCode : Request code of the activity
     * @param resultCode : Result code of the activity
     * @param data : data bundle
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the Facebook login result so the LogInCallback in facebookLogin can be
        // completed.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If back button is pressed, we will go to the previous screen.
     */
    @Override
    public void onBackPressed() {
        // Starts EntryActivity with a left-to-right transition instead of calling super, so this
        // activity is not finished and stays in the back stack.
        Intent intent = new Intent(LoginActivity.this, EntryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
    }

}
