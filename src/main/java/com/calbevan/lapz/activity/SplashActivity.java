/*
 * Launch screen that counts app usage, checks connectivity, and then routes the user. onCreate
 * shows the splash layout and updates counters in the "tutorialsPref" preferences. Each onStart
 * checks the network: offline shows a blocking dialog, online runs startSplash after SPLASH_DELAY,
 * or at once when relaunched with the restart extra. startSplash runs once per instance, guarded
 * by isActivityOpen. Logged-out users go to EntryActivity. Logged-in users have their liked
 * project ids loaded into Constants.likedList before HomeActivity. An invalid session wipes app
 * data, logs out, and relaunches this screen.
 */
package com.calbevan.lapz.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseLike;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.io.File;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Set only after the splash layout is shown, and cleared by startSplash or a back press, so
     * navigation happens at most once and a pending delayed run does nothing.
     */
    boolean isActivityOpen=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkVersion passes, the splash layout is shown and the launch is counted;
        // otherwise an update screen opens the store from its button.
        if (checkVersion()) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_splash, null, false);
            setContentView(view);
            Utilities.overrideFonts(this, view, "MuseoSans_500.otf");
            isActivityOpen = true;

            processProfileUpdateNotification();
        } else {
            setContentView(LayoutInflater.from(this).inflate(R.layout.app_update, null, false));
            findViewById(R.id.app_update_btn_update).setOnClickListener(view -> openPlayStore());
        }
    }

    protected boolean checkPlayServices() {
        return true;
    }

    private void processProfileUpdateNotification() {
        SharedPreferences sharedPreferences = getSharedPreferences("tutorialsPref", MODE_PRIVATE);
        int counter = sharedPreferences.getInt("appUsageCounter", 0);

        Log.d("SplashActivity", "Counter current: " + counter);
        // Incremented on every counted launch; it starts from 0, so the first launch stores 1.
        sharedPreferences.edit().putInt("appUsageCounter", counter + 1).apply();
        Log.d("SplashActivity", "Counter Updated: " + (counter + 1));

        // Zero becomes 1, -1 stays fixed, and any other value is incremented, for example 3
        // becomes 4.
        long popupCount = sharedPreferences.getLong("popup_count", 0);
        if (popupCount == 0) {
            Log.d("SplashActivity", "Popup Counter value: " + popupCount);
            sharedPreferences.edit().putLong("popup_count", popupCount + 1).apply();
            Log.d("SplashActivity", "Popup Counter Updated: " + (sharedPreferences.getLong("popup_count", 0)));

        } else if (popupCount == -1) {
            // A count of -1 is left unchanged
        } else {
            sharedPreferences.edit().putLong("popup_count", popupCount + 1).apply();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isActivityOpen= false;
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from Settings, so the dialog reappears or
        // navigation proceeds. A thrown exception is only printed, and super.onStart still runs.
        try {
            checkInternetEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();
    }

    private void checkInternetEnabled() {
        if (checkPlayServices()) {
            if (isInternetUnavailable(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the user must open Settings or exit; after Settings, onStart
                // repeats the check.
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.dialog_internet_message));
                builder.setPositiveButton(getResources().getString(
                        R.string.dialog_internet_button_open_settings),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent myIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(myIntent);
                            }
                        });
                builder.setNegativeButton(getString(
                        R.string.dialog_internet_button_exit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
                builder.show();
            } else {
                // The restart extra, set after a session reset below, skips the splash delay.
                if (getIntent() != null && getIntent().getBooleanExtra("restart", false)) {
                    startSplash();
                } else {
                    // The Handler posts to the current thread's looper, which here is the main
                    // thread running onStart.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startSplash();
                        }
                    }, Constants.SPLASH_DELAY);
                }
            }
        }
    }

    public static boolean isInternetUnavailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true when there is no active network or its type is neither Wi-Fi nor mobile, so
        // other network types count as unavailable.
        return !((null != networkInfo) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE));
    }

    private void startSplash() {

        if(isActivityOpen){
            // Cleared before any navigation, so a second call, such as from another onStart while
            // the delay is pending, does nothing.
            isActivityOpen = false;
            if (ParseUserLapz.getCurrentUser() == null) {
                Intent intent = new Intent(SplashActivity.this, EntryActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Loads every Like made by the current user; each liked project's objectId is
                // appended to the shared Constants.likedList.
                ParseQuery<ParseLike> query = ParseQuery.getQuery("Like");
                query.whereEqualTo("likedByUser", ParseUserLapz.getCurrentUser());
                query.findInBackground(new FindCallback<ParseLike>() {
                    public void done(List<ParseLike> parseLikeFeedList, ParseException e) {
                        if (e == null) {
                            for (ParseLike parseLike : parseLikeFeedList) {
                                try {
                                    // A failure on one like is printed and skipped, so navigation
                                    // to HomeActivity still happens.
                                    Constants.likedList.add(parseLike.getProject().fetchIfNeeded().getObjectId() + "");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                Log.e("Error Parse", e.getMessage());
                                // App data is wiped before the background logout. The relaunched
                                // instance carries restart=true, which skips the splash delay.
                                SplashActivity.this.clearApplicationData();

                                ParseUserLapz.logOutInBackground(new LogOutCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                                        intent.putExtra("restart", true);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // Any other query error shows its message and closes the app's
                                // entry point.
                                Toast.makeText(SplashActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Deletes the contents of the app's data directory, found as the parent of the cache
     * directory, except the "lib" entry.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Removes files recursively but never the directories themselves, so the folder structure
     * remains. Returns true only if every file was deleted.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (String aChildren : children) {
                    // The recursive call comes before && so a single failure does not stop
                    // deletion of the remaining children.
                    deletedAll = deleteFile(new File(file, aChildren)) && deletedAll;
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }


    // openPlayStore
    private void openPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // Tries the store app's scheme first; if no activity handles it, the
            // ActivityNotFoundException falls back to the web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /*
        checkVersionLogic
     */
    private boolean checkVersion() {
        return  true;
    }
}
