/*
 * Registers a new account, either from an email and password or through a Facebook login, and then
 * sends the user to the next screen. onCreate inflates the layout and initializeScreen wires up
 * the buttons, the policy checkbox and the tappable terms text. The create button runs signUp's
 * chain of checks, and only when every check passes does it call doSignUp, which signs the user up
 * with Parse in the background. The Facebook path logs in through ParseFacebookUtils, which
 * depends on onActivityResult forwarding the result, then reads the profile with a Graph request
 * and saves it. The "login" intent extra decides where each success goes, and progressDialog and
 * dialog are fields so that onDestroy can dismiss them.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.material.textfield.TextInputLayout;
import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.DialogUtil;
import com.calbevan.lapz.utils.ParseSyncUtils;
import com.calbevan.lapz.utils.RegisterUserForNotificationModel;
import com.calbevan.lapz.utils.ServiceGenerator;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Wrappers around the input fields; signUp and doSignUp read the text through getEditText()
     * and trim it.
     */
    private TextInputLayout ed_email;
    private TextInputLayout ed_password;
    /**
     * A new one is created on each doSignUp call; it stays up, not cancelable, until the sign-up
     * callback cancels it, and onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * signUp only proceeds when this box is checked; ticking it also shows the disclaimer alert.
     */
    private CheckBox mPoliciesCheckBox;
    private TextView mTncText;

    /**
     * Holds the dialog built by showTC so that onDestroy can dismiss it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports this screen to the tracker under the name "Register".
        super.sendTracker("Register");
        // The layout is inflated by hand so the same root view can go to setContentView,
        // overrideFonts and setKeyBoardHandler.
        View v = LayoutInflater.from(this).inflate(R.layout.activity_register, null, false);
        setContentView(v);
        Utilities.overrideFonts(this, v, "MuseoSans_500.otf");
        Utilities.setKeyBoardHandler(this, v);
        // Runs after setContentView because findViewById only searches the content view that is
        // already set.
        initializeScreen();
    }

    private void initializeScreen() {
        ed_email = findViewById(R.id.edit_email);
        ed_password = findViewById(R.id.edit_password);
        mPoliciesCheckBox = findViewById(R.id.register_policy_checkbox);
        mTncText = findViewById(R.id.tncText);
        // Only a change to checked shows the disclaimer, so it appears each time the box is ticked
        // and never when it is cleared.
        mPoliciesCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                DialogUtil.showAlert(this, getResources().getString(R.string.disclaimer), "", null);
            }
        });

        // These views send their taps to onClick, which picks the action by view id.
        findViewById(R.id.register_button_facebook).setOnClickListener(this);
        Button button = findViewById(R.id.button_create);
        findViewById(R.id.register_btn_back).setOnClickListener(this);
        button.setOnClickListener(this);
        // Runs last because setTextViewHTML positions mTncText relative to mPoliciesCheckBox,
        // which must already be assigned.
        initTnC();

    }

    private void initTnC(){
        // The href values 'terms' and 'policy' are keys that makeLinkClickable compares, not real
        // addresses; &amp; becomes a plain & once the HTML is parsed.
        String tncText = "by joining you agree to our <a href='terms'>terms</a> &amp; <a href='policy'>privacy policy</a>";
        setTextViewHTML(mTncText, tncText);
    }

    /**
     * Parses the HTML, swaps each link span for a ClickableSpan, enables link taps, and replaces
     * the view's layout params so it sits right of the checkbox, aligned to its bottom. This means
     * the view's parent must be a RelativeLayout.
     */
    protected void setTextViewHTML(TextView text, String html)
    {
        CharSequence sequence = Html.fromHtml(html);
        // The text returned by fromHtml is copied into a builder so its spans can be replaced.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // With the string from initTnC this finds two spans, one for each anchor.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF,mPoliciesCheckBox.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM,mPoliciesCheckBox.getId());

        text.setLayoutParams(lp);
    }

    /**
     * Copies the link's start, end and flags onto a new ClickableSpan, then removes the URLSpan so
     * a tap runs showPolicies instead of trying to open the href as an address.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        final String spanURl = span.getURL();
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Log.d("Link click : ",spanURl);
                // Only "terms", in any case, opens tc.html; every other href, 'policy' included,
                // opens privacy.html.
                if ("terms".equalsIgnoreCase(spanURl)) {
                    showPolicies("file:///android_asset/tc.html");
                } else {
                    showPolicies("file:///android_asset/privacy.html");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline that the base class turns on and colors the link teal.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.teal));
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        // The range and flags were read before this line, so removing the old span does not affect
        // the new one.
        strBuilder.removeSpan(span);
    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_create: {
                signUp();
                break;
            }
            case R.id.register_btn_back: {
                onBackPressed();
                break;
            }
            case R.id.text_forgot_password: {
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
            }
            case R.id.button_cancel: {
                finish();
                break;
            }
            case R.id.register_button_facebook: {
                loginWithFb();
                break;
            }
        }
    }

    /**
     * Loads a bundled asset page into a new WebView and shows it in a dialog that closes on a tap
     * outside, on back, or through the "ok" button.
     */
    void showPolicies(String str) {
        WebView wv = new WebView(this);

        wv.loadUrl(str);
        wv.getSettings().setDefaultFontSize(12);
        AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).setView(wv).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    void showTC()
    {
        // show() comes before the findViewById calls because the dialog's views exist only once it
        // has been shown.
        dialog = new AlertDialog.Builder(RegisterActivity.this).setView(R.layout.tc_dialog).show();
        Utilities.overrideFonts(this,dialog.getListView(),"MuseoSans_500.otf");
        CheckBox tcCb = dialog.findViewById(R.id.cb_tc);
        CheckBox privacyCb = dialog.findViewById(R.id.cb_privacy);
        TextView tcTv = dialog.findViewById(R.id.tv_tc);
        TextView privacyTv = dialog.findViewById(R.id.tv_privacy);

        // Each call loads the font from assets again.
        privacyTv.setTypeface(Typeface.createFromAsset(context.getAssets(),"MuseoSans_500.otf"));
        tcTv.setTypeface(Typeface.createFromAsset(context.getAssets(),"MuseoSans_500.otf"));
        Button confirm = dialog.findViewById(R.id.confirmTv);
        confirm.setTypeface(Typeface.createFromAsset(context.getAssets(),"MuseoSans_500.otf"));
        // Each tap builds a new WebView and a new cancelable dialog; the privacy listener below
        // follows the same pattern.
        tcTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView wv = new WebView(RegisterActivity.this);

                wv.loadUrl("file:///android_asset/tc.html");
                wv.getSettings().setDefaultFontSize(12);
                AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).setView(wv).show();
                alertDialog.setCancelable(true);
                }
        });
        privacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebView wv = new WebView(RegisterActivity.this);

                wv.loadUrl("file:///android_asset/privacy.html");
                wv.getSettings().setDefaultFontSize(12);
                AlertDialog alertDialog = new AlertDialog.Builder(RegisterActivity.this).setView(wv).show();
                alertDialog.setCancelable(true);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null checks mean a layout missing either checkbox shows the alert instead of
                // throwing.
                if (tcCb!= null && tcCb.isChecked() && privacyCb!=null && privacyCb.isChecked()) {
                    doSignUp();
                } else {
                    DialogUtil.showAlert(RegisterActivity.this,"please agree to the terms and privacy policy to join","",null);
                }
            }
        });

    }

    private void signUp() {
        String password = ed_password.getEditText().getText().toString().trim();
        String email = ed_email.getEditText().getText().toString().trim();
        Log.d("Register activity", "signUp: "+( TextUtils.isEmpty(email)||email.length() <6));
        // Uses && so the general prompt shows only when both fields are empty; a single empty
        // field falls through to its own check.
        if (TextUtils.isEmpty(email)&&TextUtils.isEmpty(password))
        {
            DialogUtil.showAlert(this, "enter your information to join", "", null);
        }
        else if ((TextUtils.isEmpty(email)||email.length()<6))
        {
            DialogUtil.showAlert(this, getString(R.string.alert_email_empty), "", null);
        }
        else
        {
            if (!Utilities.validateEmail(email)) {
                DialogUtil.showAlert(this, getString(R.string.alert_email_invalid), "", null);
            }
            else
            {
                if ((TextUtils.isEmpty(password))||password.length()<6)
                {
                    // Moves focus to the password field so the user can correct it after closing
                    // the alert.
                    ed_password.requestFocus();
                    DialogUtil.showAlert(this,getString(R.string.error_password_length),getString(R.string.error_password_title),null);
                }
                else
                {
                    if (!mPoliciesCheckBox.isChecked()){
                        DialogUtil.showAlert(this, "please agree to terms & privacy policy to continue", "terms", null);
                    }else {
                        doSignUp();
                    }
                }
            }
        }
    }

    /**
     * Logs out any current Parse user before signing up, then reads the fields again itself, so it
     * works the same whether it is called from signUp or from showTC's confirm button.
     */
    void doSignUp()
    {
        ParseUser.logOut();
        final String emailStr = ed_email.getEditText().getText().toString().trim();
        final String password = ed_password.getEditText().getText().toString().trim();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_register));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // "_User" is Parse's built-in user class; the created object is cast to ParseUser so the
        // user setters can be used.
        final ParseUser user = (ParseUser) ParseObject.create("_User");

        user.setUsername(emailStr.toLowerCase());
        // If the format check fails here, the screen finishes and starts a new RegisterActivity,
        // which clears both fields.
        if (Utilities.validateEmail(emailStr)) {
            user.setEmail(emailStr);
            user.setPassword(password);
            user.put("username", emailStr.toLowerCase());
            user.put("password", password);
            user.put("email",emailStr);
            user.put("phone","555-555-0100");
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    // Cancelled before any branch so the spinner never stays up after the
                    // callback, whatever the result.
                    progressDialog.cancel();
                    try {
                        // Sets isTutorialViewed to false whatever the result; on success the key
                        // is then removed altogether and popup_count is set to 1.
                        getSharedPreferences("tutorialsPref", MODE_PRIVATE).edit().putBoolean("isTutorialViewed",false).apply();
                    }
                    catch (NullPointerException ex)
                    {
                        ex.printStackTrace();
                    }
                    if (e==null)
                    {
                        SharedPreferences preferences = getSharedPreferences("tutorialsPref",MODE_PRIVATE);
                        preferences.edit().remove("isTutorialViewed").apply();
                        preferences.edit().putLong("popup_count",1).apply();
                        // Without a "login" extra the user goes to the dashboard; with one, this
                        // screen closes and LoginActivity opens with login="true".
                        if (getIntent().getStringExtra("login")==null) {
                            openDashboard(emailStr.toLowerCase());
                        }else{
                            finish();
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            intent.putExtra("login", "true");
                            startActivity(intent);
                        }
                    }else{
                            Toast.makeText(RegisterActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                            // Clears the email field after the server error is shown as a toast.
                            ed_email.getEditText().setText("");
                            progressDialog.cancel();
                        }

                }
            });

        } else {
            Toast.makeText(this, "Enter a valid email", Toast.LENGTH_LONG).show();
            finish();
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    /**
     * Shows a welcome toast with the given name, sets the previously-started flag in the default
     * preferences, resets appUsageCounter to 0, then opens HomeActivity with login="true". It
     * finishes this activity so Back does not return here.
     */
    private void openDashboard(String emailStr) {
        Toast.makeText(this, getString(R.string.toast_welcome) + " " + emailStr, Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor previouslyStartedLogin = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        previouslyStartedLogin.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
        previouslyStartedLogin.apply();
        getSharedPreferences("tutorialsPref",MODE_PRIVATE).edit().putInt("appUsageCounter",0).apply();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("login", "true");
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses any dialog still showing so it does not outlive the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();

        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Logs in with the given credentials. On success it sets the previously-started flag and goes
     * to the dashboard unless a "login" extra is present; in that case it checks for offline
     * projects. On failure it shows a toast and restarts this screen.
     */
    private void loginAfterRegister(final String emailStr, String password) {
        ParseUserLapz.logInInBackground(emailStr, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                progressDialog.cancel();
                if (user != null) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.confirmation_user_registered), Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor previouslyStartedLogin = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    previouslyStartedLogin.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                    previouslyStartedLogin.apply();
                    if (getIntent().getStringExtra("login") == null) {
                        openDashboard(emailStr);

                    } else {

                        ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
                        // fromLocalDatastore plus fromPin limit the query to Project objects
                        // pinned under "offline_projects" on the device, newest first.
                        query.fromLocalDatastore();
                        query.fromPin("offline_projects");
                        query.addDescendingOrder("projectCreationDate");
                        query.findInBackground(new FindCallback<ParseProject>() {
                            @Override
                            public void done(List<ParseProject> projects, ParseException e) {
                                if (e == null) {
                                    // If any offline projects exist, a ParseSyncUtils is built for
                                    // this activity; otherwise a "complete" broadcast is sent and
                                    // DashBoardMainActivity opens.
                                    if (projects != null && projects.size() > 0) {
                                        new ParseSyncUtils(RegisterActivity.this);
                                    } else {
                                        Utilities.sendBroadcast(RegisterActivity.this, "complete");
                                        Intent intent = new Intent(RegisterActivity.this, DashBoardMainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Utilities.sendBroadcast(RegisterActivity.this, "complete");
                                    finish();
                                    Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                    }


                } else {
                    Toast.makeText(RegisterActivity.this, "Registration Not Successful,\n Try again", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    finish();
                    Intent intent = new Intent(RegisterActivity.this, RegisterActivity.class);
                    startActivity(intent);
                }
            }

        });
    }

    /**
     * Asks for the email and public_profile permissions. Both the new-user and returning-user
     * branches register the push token under "fb_" plus the username, set the previously-started
     * flag and fetch the profile; a null user does nothing.
     */
    private void loginWithFb() {
        List permissions = Arrays.asList("email", "public_profile");
        // Clears any existing Facebook token so the login starts fresh with the permissions above.
        if (AccessToken.getCurrentAccessToken() != null)
            LoginManager.getInstance().logOut();
        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException err) {
                if (user == null) {
                } else if (user.isNew()) {
                    sendTokenToFirebase("fb_" + user.getUsername());
                    SharedPreferences.Editor previouslyStartedLogin = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    previouslyStartedLogin.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                    previouslyStartedLogin.apply();
                    getUserDetailsFromFb((ParseUserLapz) user);
                } else {
                    sendTokenToFirebase("fb_" + user.getUsername());
                    SharedPreferences.Editor previouslyStartedLogin = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                    previouslyStartedLogin.putBoolean(getString(R.string.pref_previously_started), Boolean.TRUE);
                    previouslyStartedLogin.apply();
                    getUserDetailsFromFb((ParseUserLapz) user);
                }
            }
        });
    }

    /**
     * Requests the email, name and picture fields of "/me". If either email or name is missing,
     * getString throws JSONException, which is caught, so nothing is saved and no screen opens.
     */
    private void getUserDetailsFromFb(final ParseUserLapz pUser) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email, name, picture");
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("Graph response", "onCompleted: " + response.toString());
                try {
                    pUser.setEmail(response.getJSONObject().getString("email"));
                    pUser.setFullName(response.getJSONObject().getString("name"));
                    pUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // Runs whether or not the save failed; the dashboard opens with the
                            // full name only when there is no "login" extra.
                            if (getIntent().getStringExtra("login") == null) {
                                openDashboard(pUser.getFullName());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        graphRequest.executeAsync();
    }

    /**
     * Returns early when no token is stored. Otherwise it posts the token and username through the
     * REST service, and only an "ok" body, in any case, removes the stored token; any other reply
     * or a failure leaves it stored.
     */
    private void sendTokenToFirebase(final String username) {
        SharedPreferences preferences = getSharedPreferences("firebasePref", MODE_PRIVATE);
        final SharedPreferences.Editor spEdit = preferences.edit();
        String firebaseToken = preferences.getString("firebaseToken", "");
        if (firebaseToken.isEmpty()) {
            return;
        }
        RegisterUserForNotificationModel reg = new RegisterUserForNotificationModel(firebaseToken, username);
        Call<String> call = ServiceGenerator.getRestWebService().sendFirebaseToken(reg);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("Firebase token", "onResponse: " + response.isSuccessful() + " " + response.body());
                if (response.body()!=null && response.body().equalsIgnoreCase("ok")) {
                    spEdit.remove("firebaseToken");
                    spEdit.apply();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure only shows a toast; the token stays in firebasePref.
                Toast.makeText(RegisterActivity.this, "Notifications not subscribed. Please login again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to ParseFacebookUtils; without this the login callback in
        // loginWithFb never runs.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to EntryActivity and finishes this screen, whatever screen came before;
        // the back button in onClick uses this too.
        Intent backI = new Intent(this, EntryActivity.class);
        startActivity(backI);
        finish();
        // Called after finish() so the switch uses the left-to-right animations.
        overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
    }
}
