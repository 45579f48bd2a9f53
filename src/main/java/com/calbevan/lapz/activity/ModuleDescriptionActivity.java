/*
 * Shows one project, looked up by the name passed in the launching intent, and loads its
 * description rows and favourite flag from the Parse backend. onCreate reads the extras, sends a
 * tracking string, inflates the layout and binds the views. It then posts the first load onto the
 * refresh layout and registers a local "update" receiver that runs the same load again.
 * getInitialModuleList fetches the Project row and then starts two independent queries whose
 * results are stored on that ParseProject object. Tutorial progress is held in the "tutorialsPref"
 * preferences, and tapping the overflow icon can complete the share step and record the tutorial
 * as viewed.
 */
package com.calbevan.lapz.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.R;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.LapzViewFlipper;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModuleDescriptionActivity extends BaseActivity{

    ImageView imgAvatar;
    TextView textUsername;
    TextView textProjectName;
    TextView textAuthorName;
    ProgressBar progressBar;
    ImageView imgFavourite;
    ImageView hand;
    LapzViewFlipper viewFlipper;
    NestedScrollView descriptionView;

    /**
     * Stays null until the getFavorites callback runs. It then holds either an empty list or the
     * object IDs of the FavoriteProjects rows, not the IDs of the projects they point to.
     */
    private List<String> favProjectsList = null;

    /*tutorial views*/
    RelativeLayout mFlipperContainer;
    ImageView mTapBack;
    ImageView mTapBackTxt;
    ImageView mTapForward;
    ImageView mTapForwardTxt;
    ImageView mTapExpand;
    ImageView mTapExpandTxt;
    ImageView mTapFavorite;
    ImageView mTapFavoriteTxt;
    ImageView mTapShare;
    ImageView mTapShareTxt;
    TextView countTextView;
    AppCompatSeekBar seekBar;
    ImageView shareImg;
    private Button nextButton;
    private Button previousButton;
    ImageView favoriteImg;

    /*tutorial status - basically the count by which we identify which
    tutorial overlay to display*/
    private int rollerTutStatus = 0;
    /**
     * Each status is 0 while its tutorial step is pending and 1 once it is done.
     * handleOverFlowIcon reads favoriteTutStatus and moves shareTutStatus from 0 to 1.
     */
    private int tapBackTutStatus = 0;
    private int tapForwardTutStatus = 0;
    private int expandTutStatus = 0;
    private int favoriteTutStatus = 0;
    private int shareTutStatus = 0;
    private int expandInitialTutStatus = 0;


    RelativeLayout mModuleContainer;
    RelativeLayout mTutorialContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver broadcastReceiver;

    public View view;


    /**
     * Starts from the saved "isTutorialViewed" flag and is forced to true when the intent asks for
     * no tutorial. While it is false, the share tutorial step can still fire.
     */
    private boolean isTutorialSeen;

    private boolean showTutorial;

    private String moduleName;

    private SharedPreferences tutorialSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and screen recording and blanks this window in the
        // recent-apps preview.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // The launching intent must carry extras, because getExtras() is dereferenced directly. A
        // missing "projectName" leaves moduleName null, and the load then shows the no_modules
        // toast instead of querying.
        moduleName = getIntent().getExtras().getString("projectName");
        // getBoolean returns false when the key is absent, which turns the tutorial off.
        showTutorial = getIntent().getExtras().getBoolean("showTutorial");

        ParseUserLapz user = (ParseUserLapz) ParseUserLapz.getCurrentUser();

        if(user != null){
            String profession = user.getString("professionName");
            String insitution = user.getString("institutionName");
            String username = user.getString("username");
            // Institution and profession segments are dropped when null or empty. For example,
            // username "sam", an empty institution, profession "Nurse" and module "Airway" give
            // "@sam -> Android -> Nurse -> Airway".
            super.sendTracker("@" + username + " -> Android -> " +
                    (insitution != null && !insitution.isEmpty() ? insitution + " -> " : "") +
                    (profession != null && !profession.isEmpty() ? profession + " -> " : "") +
                    moduleName);
        }

        Utilities.setActionBarDefaultProperties(this, "module");
        Utilities.overrideFonts(this,view,"MuseoSans_500.otf");

        setContentView(R.layout.activity_module_description);

        // This must come after setContentView, because findViewById returns null before the layout
        // is inflated.
        initView();

        // Posting delays the load until the refresh layout is attached. That way the
        // setRefreshing(true) spinner is actually drawn instead of being ignored during onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getInitialModuleList();
            }
        });
        setBroadcastReceivers();
        //handle tutorial initial display
        tutorialSp = getSharedPreferences("tutorialsPref", MODE_PRIVATE);
        isTutorialSeen = tutorialSp.getBoolean("isTutorialViewed", false);

        if(!showTutorial){
            isTutorialSeen = true;
        }
        Log.d("AdapterLapzDefault", "Tutorial viewed: " + isTutorialSeen);

        // The action bar is hidden in landscape to give the content the full height, and shown
        // again in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
        }

    }

    private void initView(){

        imgAvatar = findViewById(R.id.image_avatar);
        textUsername = findViewById(R.id.text_user_name);
        textProjectName = findViewById(R.id.text_project_name);
        textAuthorName = findViewById(R.id.text_author_name);
        progressBar =findViewById(R.id.progressBar);
        imgFavourite = findViewById(R.id.image_favourite);
        hand = findViewById(R.id.hand_iv);
        viewFlipper = findViewById(R.id.view_flipper);
        descriptionView = findViewById(R.id.desc);
        seekBar = findViewById(R.id.seek_bar);
        countTextView = findViewById(R.id.image_count);
        nextButton = findViewById(R.id.next_button);
        previousButton = findViewById(R.id.previous_button);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        shareImg = findViewById(R.id.image_more);

        mTapBack = findViewById(R.id.hand_touch_back);
        mTapBackTxt = findViewById(R.id.tut_text_back);
        mTapForward = findViewById(R.id.hand_touch_forward);
        mTapForwardTxt = findViewById(R.id.tut_text_forward);
        mTapExpand = findViewById(R.id.tut_expand);
        mTapExpandTxt = findViewById(R.id.tut_text_expand);
        mTapFavorite = findViewById(R.id.tut_icon_favorite_touch);
        mTapFavoriteTxt = findViewById(R.id.tut_text_favorite);
        mTapShare = findViewById(R.id.tut_share);
        mTapShareTxt = findViewById(R.id.tut_text_share);

        mFlipperContainer = findViewById(R.id.flipper_container);
        mModuleContainer = findViewById(R.id.module_info_container);
        mTutorialContainer = findViewById(R.id.tut_container);

    }


    /**
     * Shows the spinner and, if a user is logged in and moduleName is set, fetches the first
     * Project whose projectName matches, with its createdBy pointer included. An invalid session
     * sends the user to LoginActivity and closes this screen; any other error is shown as a toast.
     * The "update" broadcast also calls this method, so every step must tolerate running again.
     */
    public void getInitialModuleList() {
        swipeRefreshLayout.setRefreshing(true);

        if (ParseUserLapz.getCurrentUser() != null && moduleName != null) {

            ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
            query.whereEqualTo("projectName", moduleName);
            query.include("createdBy");
            // With getFirstInBackground, a query that matches no row comes back as a
            // ParseException, so a missing project takes the toast branch rather than the null
            // branch.
            query.getFirstInBackground(new GetCallback<ParseProject>() {
                @Override
                public void done(final ParseProject parseProject, ParseException e) {
                    if (e != null) {
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Intent loginIntent = new Intent(ModuleDescriptionActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        } else {
                            Toast.makeText(ModuleDescriptionActivity.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {

                        if (parseProject != null) {
                            // Passing swipeRefreshLayout as the root means image_more must sit
                            // inside that layout. Each load replaces the click listener so it
                            // points at the freshly fetched project.
                            handleOverFlowIcon(swipeRefreshLayout, parseProject);

                            // Selects the description rows whose version and procedureName match
                            // this project, in ascending fileIndex order. Only the "description"
                            // key is fetched, and the limit is raised to 1000, the highest Parse
                            // allows, up from its default of 100.
                            ParseQuery<ParseObject> descriptionQuery = ParseQuery.getQuery("FileMetaDataForProcedures");
                            descriptionQuery.whereEqualTo("version", parseProject.get("version"));
                            descriptionQuery.whereEqualTo("procedureName", parseProject.getProjectName());
                            descriptionQuery.addAscendingOrder("fileIndex");
                            descriptionQuery.selectKeys(Collections.singletonList("description"));
                            descriptionQuery.setLimit(1000);
                            descriptionQuery.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // On an error or an empty result, any description list already
                                    // on the project is left as it was.
                                    if (e == null && objects != null && objects.size() > 0) {
                                        parseProject.setDescriptionList(objects);
                                    }
                                }
                            });

                            // The user pointer is rebuilt from the current user's object ID. Any
                            // matching row marks the project as a favourite, while an error,
                            // including no match, marks it as not a favourite.
                            ParseQuery<ParseObject> favQuery = ParseQuery.getQuery("FavoriteProjects");
                            favQuery.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
                            favQuery.whereEqualTo("favoriteProject", parseProject);

                            favQuery.getFirstInBackground(new GetCallback<ParseObject>() {
                                @Override
                                public void done(ParseObject object, ParseException e) {
                                    if (object != null && e==null) {
                                        parseProject.setFavourite(true);
                                    } else {
                                        parseProject.setFavourite(false);
                                    }
                                    Utilities.resumeImageLoader();
                                }
                            });
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // This runs as soon as the Project query returns, before the description
                        // and favourite queries finish. The description callback clears the
                        // spinner again when it completes.
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
            });
        } else {
            // This branch runs when there is no logged-in user or no module name.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_modules), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Get favorites from parse using {@link ParseQuery}
     * This method just gets the list from the server and passes it to {@link #createFavList(List)}
     * for creating a list containing the favorite object Ids
     */
    private void getFavorites() {
        ParseQuery<ParseObject> favProjectsQuery = new ParseQuery<>("FavoriteProjects");
        favProjectsQuery.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
        favProjectsQuery.include("favoriteProject");
        favProjectsQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Only results with more than one row reach createFavList. A null list from a
                // failed query, an empty result or a single row all leave an empty list.
                if (objects != null && objects.size() > 1) {
                    //call createList method
                    createFavList(objects);

                } else {
                    favProjectsList = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Create list by iterating list of {@link ParseObject}
     *
     * @param objects the favorite objects from the server; their Ids make up the list
     */
    private void createFavList(List<ParseObject> objects) {
        List<String> list = new ArrayList<>();
        for (ParseObject object : objects) {
            list.add(object.getObjectId());
        }
        this.favProjectsList = list;
    }

    /**
     * Animates the tutorial icon to show where to tap {@link View}
     *
     * @param mTutRoll the tutorial icon to move
     */
    private void animateRoller(final ImageView mTutRoll) {
        // Moves the icon 300 px right over 1.5 s and then back by 300 px, for a net offset of zero
        // and a single cycle. translationXBy is relative, so a call made mid-animation keeps
        // whatever offset is already present.
        mTutRoll.animate()
                .translationXBy(300)
                .setDuration(1500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTutRoll.animate().translationXBy(-300)
                                .setDuration(1500)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                    }
                                });
                    }
                });
    }


    private void handleOverFlowIcon(View view, final ParseProject parseProject) {

        final ImageView imgOverFlow = view.findViewById(R.id.image_more);
        imgOverFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("AdapterLapzDefault",parseProject.getObjectId());
                // The first ViewFlipper child is cast to ImageView, so child 0 must be an
                // ImageView. An empty flipper passes null.
                Utilities.showPopupMenu(ModuleDescriptionActivity.this, imgOverFlow, parseProject,null,new ArrayList<>(),(ImageView) viewFlipper.getChildAt(0));
                /*show share tutorial and then make isTutorial true*/
                if (!isTutorialSeen) {
                    // The share step only counts after the favourite step is done, and it runs at
                    // most once because shareTutStatus becomes 1.
                    if (shareTutStatus == 0 && favoriteTutStatus == 1) {
                        shareTutStatus = 1;
                        tutorialComplete();
                    }
                }
            }
        });
    }

    /**
     * Clears the share icon's background, then fades both share overlays to zero alpha at half
     * scale over 500 ms. Each is set to GONE afterwards so it no longer takes space or touches.
     * Finally the tutorial is stored as viewed, so the next onCreate reads true.
     */
    private void tutorialComplete() {
        shareImg.setBackgroundResource(0);
        mTapShare.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapShare.setVisibility(View.GONE);
                    }
                });

        mTapShareTxt.animate()
                .alpha(0f)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTapShareTxt.setVisibility(View.GONE);
                    }
                });

        // apply() writes the preference asynchronously and does not report failures.
        tutorialSp.edit().putBoolean("isTutorialViewed", true).apply();
    }

    /**
     * Re-runs the load when an "update" broadcast carries the "data" extra "complete", compared
     * without case. Every sender must include a "data" string extra. The receiver is unregistered
     * in onDestroy.
     */
    private void setBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,Intent intent) {
                String data = intent.getStringExtra("data");
                if(data.equalsIgnoreCase("complete")) {
                    getInitialModuleList();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration made in onCreate. Without it, the LocalBroadcastManager
        // singleton would keep a reference to this activity after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
}
