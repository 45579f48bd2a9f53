/*
 * Main dashboard that lists every published project and filters it with a word search. onCreate
 * redirects to login on first run or when the "EXIT" extra is set; otherwise it builds the screen
 * and calls intializeModules. That method shows a progress dialog, queries the projects and either
 * opens a module named by a notification or shows the full list through getModuleList("").
 * getModuleList matches the typed words through smartSearch and marks projects found in
 * NewModulesUtil storage as viewed. Each non-empty result queues a delayed profile-completion
 * prompt on the shared handler, which onDestroy clears along with the dialog and the Utilities
 * scheduler.
 */
package com.calbevan.lapz.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterSearchModule;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.NewModulesUtil;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the refresh listener, as the click listener for the header's menu and favourite views,
 * and as the adapter listener that records viewed modules.
 */
public class DashBoardMainActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterSearchModule.OnNewModulesInteractionListener {

    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Full result of the last successful load; each search filters this list in memory.
     */
    private List<ParseProject> parseObjects;
    private EditText edit_search;
    private ProgressDialog dialog;
    private Calendar todayDate;
    private Calendar compareDate;
    /**
     * Object ids read from NewModulesUtil storage once in onCreate; getModuleList compares them
     * with each project's objectId, ignoring case.
     */
    private ArrayList<String> newModuleFromStorageList;
    private NewModulesUtil newModulesUtil;
    /**
     * Intent extras of the launch; when null, the loaded list is shown normally instead of being
     * checked for a notification target.
     */
    private Bundle activityFromNotification;
    /**
     * A single handler carries the delayed profile prompt, so a new search can cancel a pending
     * one and onDestroy can drop it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sendTracker("Module List");
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        todayDate = Calendar.getInstance();
        compareDate = Calendar.getInstance();
        //initializing class for storing new and viewed modules info
        newModulesUtil = new NewModulesUtil(this);
        newModuleFromStorageList = newModulesUtil.getNewAndViewedModules();
        if (newModuleFromStorageList == null) {
            // A null result from storage becomes an empty list, so the loop in getModuleList can
            // iterate it without a null check.
            newModuleFromStorageList = new ArrayList<>();
        }

        // The previously-started flag defaults to false, so an install where it was never set goes
        // to login. The return skips building the layout.
        if (!prefs.getBoolean(getString(R.string.pref_previously_started),
                false)) {


            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // The EXIT extra also routes to login; the else branch keeps the layout from being built
        // in that case.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            activityFromNotification = getIntent().getExtras();
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.activity_dashboard_main, null, false);
            setContentView(view);
            setCustomActionBarView();
            Utilities.overrideFonts(DashBoardMainActivity.this, view, "MuseoSans_500.otf");
            intializeModules();
            initializeScreen();
            // Keeps the soft keyboard hidden when the screen opens, even though the search box is
            // on it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

    }

    /**
     * Reads appUsageCounter from the "tutorialsPref" preferences, default 0. With the profile
     * incomplete, a count of 1 shows the modal dialog, a count above 1 shows a snackbar, and a
     * count of 0 shows nothing.
     */
    private void processProfileUpdateNotification() {
        SharedPreferences prefs = getSharedPreferences("tutorialsPref", MODE_PRIVATE);
        int appUsageCounter = prefs.getInt("appUsageCounter", 0);
        Log.d("Profile updation", "Current: "+ appUsageCounter);
        if(appUsageCounter == 1 && !isProfileFilled()) {
            showProfileUpdatePopup();
        }
        else if (!isProfileFilled() && appUsageCounter > 1) {
            // 7000 is passed as a custom duration in milliseconds, so the snackbar stays for seven
            // seconds.
            Snackbar snackbar = Snackbar.make(recyclerView, "please complete your profile information", 7000);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.argb(220, 6, 59, 93));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.parseColor("#ffffff"));
            // Tapping the snackbar text opens the profile screen without the redirect extra and
            // keeps this activity open.
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DashBoardMainActivity.this, DashBoardMyProfileActivity.class);
                    startActivity(i);
                }
            });
            snackbar.show();
        }

    }

    /**
     * A profile counts as filled only when fullName, professionName and institutionName are all
     * non-null on the current user.
     */
    private boolean isProfileFilled() {
        return (ParseUserLapz.getCurrentUser().get("fullName") != null && ParseUserLapz.getCurrentUser().getString("professionName") != null && ParseUserLapz.getCurrentUser().getString("institutionName") != null);
    }

    private void showProfileUpdatePopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("please complete your profile information");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // "ok" opens the profile with redirect set to true and closes this
                        // dashboard; "later" only dismisses the dialog.
                        Intent i = new Intent(DashBoardMainActivity.this, DashBoardMyProfileActivity.class);
                        i.putExtra("redirect", true);
                        startActivity(i);
                        finish();

                    }
                });
        builder.setNegativeButton(
                "later",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog can still be showing if the activity is destroyed while a load is
        // running.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Utilities.shutDownScheduler();
        // Drops any pending profile prompt so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void setCustomActionBarView() {
        // The system action bar is hidden; the layout's own header provides the menu and favourite
        // buttons wired below.
        if (null != getSupportActionBar()) {
            getSupportActionBar().hide();
            getSupportActionBar().setElevation(0);
        }
        View menu = findViewById(R.id.menu);
        ImageView fav = findViewById(R.id.image_favourite);
        // Tints the favourite icon with the navy color resource, drawn over the icon's own pixels.
        fav.setColorFilter(ContextCompat.getColor(this, R.color.thumb_roll_navy), PorterDuff.Mode.SRC_ATOP);
        if (menu != null) {
            menu.setOnClickListener(this);
        }
        fav.setOnClickListener(this);
    }


    private void initializeScreen() {
        recyclerView = findViewById(R.id.list_feed);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Shown in place of the list whenever a search or load finds no project.
        emptyView = findViewById(R.id.empty_view);

        edit_search = findViewById(R.id.edit_search);
        edit_search.setImeActionLabel(getString(R.string.hint_search), KeyEvent.KEYCODE_ENTER);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                validateSearchText();
                return true;
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        final TextWatcher textChangeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getModuleList(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.btn_cross, 0);

                } else {
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        };
        edit_search.addTextChangedListener(textChangeWatcher);

        edit_search.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (edit_search.getText().toString().length() > 0) {
                        // Clears the field when the touch is released over the cross icon at the
                        // right edge; the empty query then lists every project again.
                        if (event.getX() >= (edit_search.getWidth() - edit_search.getCompoundDrawables()[2].getBounds().width())) {
                            edit_search.setText("");
                        }
                    }
                }
                // Returning false lets the EditText also handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
        
        Utilities.getUnreadCount(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh runs the full load again, opening a new progress dialog.
        intializeModules();
    }

    @Override
    public void onClick(View v) {
        // The favourite icon opens the favourites screen and the menu view opens the search
        // screen; other ids do nothing.
        switch (v.getId()) {
            case R.id.image_favourite:
                Intent i = new Intent(this, FavouriteModulesActivity.class);
                startActivity(i);
                break;
            case R.id.menu:
                Intent intent = new Intent(this, SearchMainActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Applies the current text as a search and then hides the keyboard.
     */
    private void validateSearchText() {
        getModuleList(edit_search.getText().toString().toLowerCase());


        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing until a load has filled parseObjects. A project matches on searchString first;
     * searchKeywords is tried only when the project also has a non-empty name. Each match whose
     * objectId is in newModuleFromStorageList is marked viewed before it is added.
     */
    private void getModuleList(String searchString) {
        if (parseObjects != null && parseObjects.size() > 0) {
            if (searchString != null) {
                List<ParseProject> searchedParseProjects = new ArrayList<>();
                for (ParseProject parseProject : parseObjects) {
                    // For example, "heart valve" becomes ["heart", "valve"], while the empty query
                    // becomes [""], which smartSearch matches against every string.
                    String[] text = searchString.split(" ");
                    boolean satisfyingResult = false;
                    String searchKeywordsString = parseProject.getString("searchString");
                    String searchAltKeywordsString = parseProject.getString("searchKeywords");
                    if (searchKeywordsString != null && smartSearch(text, searchKeywordsString)) {
                        satisfyingResult = true;
                    } else if (searchAltKeywordsString != null && smartSearch(text, searchAltKeywordsString) && parseProject.getProjectName() != null && !parseProject.getProjectName().isEmpty()) {
                        satisfyingResult = true;
                    }
                    if (satisfyingResult) {
                        for (String string: newModuleFromStorageList) {
                            if (parseProject.getObjectId().equalsIgnoreCase(string)) {
                                parseProject.setViewed(true);
                                break;
                            }
                        }
                        searchedParseProjects.add(parseProject);
                    }

                }
                // Only a non-empty result replaces the adapter; an empty one leaves the old
                // adapter attached but hidden behind the empty view.
                if (searchedParseProjects.size() > 0) {
                    recyclerView.setAdapter(null);
                    recyclerView.clearOnChildAttachStateChangeListeners();
                    AdapterSearchModule moduleAdapter = new AdapterSearchModule(DashBoardMainActivity.this, searchedParseProjects, recyclerView, this);
                    recyclerView.setAdapter(moduleAdapter);
                    Utilities.resumeImageLoader();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Each non-empty result schedules the profile prompt 3 seconds later, replacing
                    // one still pending, so quick typing queues only one.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            processProfileUpdateNotification();
                        }
                    }, 3000);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Several words match when any non-empty word is a substring, and a single word uses a plain
     * contains. For example, " heart" splits to ["", "heart"] and matches on "heart" alone. "heart
     * " splits to ["heart"] because split drops trailing empty strings.
     */
    private boolean smartSearch(String[] text, String searchableString) {
        if (text.length > 1) {
            int validEntry = 0;
            for (String string : text) {
                if (searchableString.contains(string) && !string.isEmpty()) {
                    validEntry++;
                }
            }
            return validEntry > 0;
        } else {
            return searchableString.contains(text[0]);
        }
    }

    private void intializeModules() {
        // Each call opens a new progress dialog and stores it in the field that the callback and
        // onDestroy close.
        dialog = ProgressDialog.show(DashBoardMainActivity.this, "Loading", "please wait");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (ParseUserLapz.getCurrentUser() != null) {
            ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
            query.whereEqualTo("publicPublished", true);
            query.setLimit(1000);
            // The query returns up to 1000 published projects sorted by searchString, with the
            // createdBy user fetched in the same response.
            query.addAscendingOrder("searchString");
            query.include("createdBy");
            query.findInBackground(new FindCallback<ParseProject>() {
                @Override
                public void done(List<ParseProject> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            parseObjects = objects;
                            if (activityFromNotification == null) {
                                getModuleList("");
                            } else {
                                String moduleName = activityFromNotification.getString("module", "");
                                String notificationFrom = activityFromNotification.getString("source", "");
                                // A launch from a notification whose source is "n" (ignoring case)
                                // and that names a module opens that module's screen and closes
                                // the dashboard without showing the list.
                                if (notificationFrom.equalsIgnoreCase("n") && !moduleName.isEmpty()) {
                                    Intent i = new Intent(DashBoardMainActivity.this, DashBoardForSearchModule.class);
                                    i.putExtra("projectName", moduleName);
                                    startActivity(i);
                                    finish();
                                } else {
                                    getModuleList("");
                                }

                            }
                        } else {
                            // An empty result shows the empty view instead of the list.
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        // Closes the dialog after either branch of a successful query.
                        dialog.cancel();

                    } else {
                        // An invalid session sends the user to login; the dialog is left open here
                        // and is dismissed in onDestroy.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Intent i = new Intent(DashBoardMainActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            dialog.cancel();
                            Toast.makeText(DashBoardMainActivity.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // Without a logged-in user, no query is made; login opens and the dashboard closes.
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            dialog.cancel();
            finish();
        }
    }

    @Override
    public void onNewModuleViewed(ParseProject parseProject) {
        // Records the viewed project through NewModulesUtil; the in-memory
        // newModuleFromStorageList read in onCreate is not reloaded here.
        newModulesUtil.saveNewModulesInStorage(parseProject);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
