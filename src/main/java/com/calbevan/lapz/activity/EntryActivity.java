/*
 * Shows the app's first screen, where buttons lead to registration or email login, or start a
 * Facebook login through Parse. A successful Facebook login does three things in turn. It sends
 * any stored Firebase token to the REST service under "fb_" plus the Parse username, and marks the
 * app as previously started in the default preferences. It then fetches the email and name from
 * the Graph API, saves them on the Parse user and opens HomeActivity. onActivityResult must hand
 * results to ParseFacebookUtils for that login callback to fire, and back needs two presses within
 * 1.5 seconds to exit.
 */
package com.calbevan.lapz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.RegisterUserForNotificationModel;
import com.calbevan.lapz.utils.ServiceGenerator;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.facebook.ParseFacebookUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

public class EntryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Counts back presses in the current 1.5-second window: 0 means the next press warns, and 1
     * means the next press closes the screen.
     */
    int exitCount=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        findViewById(R.id.entry_btn_register).setOnClickListener(this);
        findViewById(R.id.entry_label_login).setOnClickListener(this);
        findViewById(R.id.entry_btn_facebook).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Register and login open their own screens and finish this one, so back from them does
        // not come here. The transition is set after startActivity so that it applies to that
        // switch.
        switch (v.getId()) {
            case R.id.entry_btn_facebook:
                loginWithFb();
                break;
            case R.id.entry_btn_register:
                startActivity(new Intent(EntryActivity.this, RegisterActivity.class));
                finish();
                overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
                break;
            case R.id.entry_label_login:
                startActivity(new Intent(EntryActivity.this, LoginActivity.class));
                finish();
                overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
                break;
        }
    }

    private void loginWithFb() {
        // A leftover Facebook session is logged out first, so the login starts fresh with these
        // two read permissions.
        List<String> permissions = Arrays.asList("email", "public_profile");
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        ParseFacebookUtils.logInWithReadPermissionsInBackground(this, permissions,
                new LogInCallback() {
                    @Override
                    public void done(ParseUser user, ParseException err) {
                        // A null user, from an error or a cancelled login, is ignored and nothing
                        // is shown. New and returning users take the same three steps.
                        if (user != null) {
                            if (user.isNew()) {
                                sendTokenToFirebase("fb_"+user.getUsername());
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                sharedPreferences.edit().putBoolean(getString(R.string.pref_previously_started), true).apply();
                                getUserDetailsFromFb((ParseUserLapz) user);
                            } else {
                                sendTokenToFirebase("fb_"+user.getUsername());
                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                sharedPreferences.edit().putBoolean(getString(R.string.pref_previously_started), true).apply();
                                getUserDetailsFromFb((ParseUserLapz) user);
                            }
                        }
                    }
                });
    }

    /**
     * function to get user details from FB
     */
    private void getUserDetailsFromFb(final ParseUserLapz pUser) {
        // The fields string asks Graph for email, name and picture, but only email and name are
        // read from the reply.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email, name, picture");
        // get the user details
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // get email and name of the user
                Log.d("Graph response", "onCompleted: "+response.toString());
                // getString throws JSONException when a field is absent, for example an account
                // that shares no email. The user is then not saved and no dashboard opens.
                try {
                    pUser.setEmail(response.getJSONObject().getString("email"));
                    pUser.setFullName(response.getJSONObject().getString("name"));
                    pUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The dashboard opens after the save whatever its outcome, unless this
                            // activity was started with a "login" extra.
                            if(getIntent().getStringExtra("login")==null){
                                openDashboard(pUser.getFullName());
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
     * function to send firebase token to server
     */
    private void sendTokenToFirebase(String userName) {
        // The token waits in the "firebasePref" file under "firebaseToken". A missing or empty
        // value means there is nothing to send, so no request is made.
        final SharedPreferences sharedPreferences = getSharedPreferences("firebasePref", MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        String token = sharedPreferences.getString("firebaseToken", "");
        if (!token.isEmpty()) {
            RegisterUserForNotificationModel model = new RegisterUserForNotificationModel(token, userName);
            ServiceGenerator.getRestWebService().sendFirebaseToken(model).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("Firebase token", "onResponse: "+response.isSuccessful()+" "+response.body());
                    if (response.body() != null) {
                        // Only a body of "ok", in any letter case, clears the stored token, using
                        // the editor created before the call. A null body or any other reply keeps
                        // the token for the next login.
                        if (response.body().equalsIgnoreCase("ok")) {
                            editor.remove("firebaseToken");
                            editor.apply();
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network or conversion failure only warns the user, and the token stays
                    // stored.
                    Toast.makeText(EntryActivity.this,"Notifications not subscribed. Please login again.",Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * function to open dashboard
     */
    private void openDashboard(String username) {
        // Greets the user with the welcome string plus the name, then replaces this screen with
        // HomeActivity.
        Toast.makeText(EntryActivity.this, getString( R.string.toast_welcome)+" "+username, Toast.LENGTH_SHORT).show();
        Intent i = new Intent(EntryActivity.this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook's login screen returns its result here. Passing that result to
        // ParseFacebookUtils completes the login and triggers the LogInCallback in loginWithFb.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms shows the toast and sets the count to 1, and a press at 900 ms
        // then finishes. A press at 1600 ms instead finds the count reset to 0 by the first
        // press's timer and warns again. Every press posts its own reset.
        if(exitCount==0){
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            exitCount++;
        }
        else if(exitCount==1)
        {
            super.finish();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitCount=0;
            }
        }, 1500);
    }
}
