/*
 * Shows one module, found by the projectName extra, in a single-item list with pull-to-refresh.
 * onCreate logs the visit, builds the screen without its search box and posts the first load.
 * getInitialModuleList looks up the project, then starts two queries. One fills its file
 * descriptions and the other checks whether it is a favorite. The favorite callback builds the
 * adapter. The same load runs again on a swipe, on a login result, and on an "update" local
 * broadcast whose data is "complete".
 */
package com.calbevan.lapz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterLapzDefault;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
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

public class DashBoardForSearchModule extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    private SwipeRefreshLayout swipeRefreshLayout;
    private AdapterLapzDefault adapterLapzDefault;

    /**
     * Set once in onCreate from the intent. Every reload queries by this name, and a null value
     * only shows the no-modules toast.
     */
    private String moduleName;
    private RecyclerView recyclerView;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //region Get the module name from the intent
        Intent i = getIntent();
        Bundle b = i.getExtras();
        // The module name arrives under the key projectName and is used as the Project's
        // projectName in the query.
        moduleName = b.getString("projectName");
        //endregion

        //region Track the user actions
        ParseUserLapz user = (ParseUserLapz) ParseUserLapz.getCurrentUser();
        if (user != null) {
            String professionName = user.getString("professionName");

            String institutionName = user.getString("institutionName");
            String userName = user.getString("username");
            // With username ann, an empty institution, profession Nurse and module Sutures, this
            // gives @ann -> Android -> Nurse -> Sutures. An institution or profession is skipped
            // when it is null or empty.
            String message = "@"
                    + userName + " -> Android -> " +
                    ((institutionName != null && !institutionName.isEmpty()) ? institutionName + " -> " : "") +
                    ((professionName != null && !professionName.isEmpty()) ? professionName + " -> " : "") +
                    moduleName;
            // BaseActivity adds its own @user -> Android -> prefix to this text for the Analytics
            // screen name, and uses the text as is for the Firebase event name.
            super.sendTracker(message);
        }
        //endregion

        //region Initialize
        View v = LayoutInflater.from(this).inflate(R.layout.activity_dashboard_institution, null, false);

        //region Hide the search box
        RelativeLayout container = v.findViewById(R.id.dashboard_inst_searchContainer);
        View border2 = v.findViewById(R.id.border2);
        // Both the search container and the border under it are hidden, because this screen shows
        // one known module and needs no search.
        container.setVisibility(View.GONE);
        border2.setVisibility(View.GONE);
        //endregion

        setContentView(v);
        Utilities.setActionBarDefaultProperties(this, "module");
        Utilities.overrideFonts(this, v, "MuseoSans_500.otf");
        //endregion
        initializeScreen();

        // The first load is posted to the swipe layout so it runs after onCreate returns, once the
        // view can show the refresh spinner.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        getInitialModuleList();
                                    }
                                }
        );

        // The receiver is registered here and unregistered in onDestroy, so it lives as long as
        // the activity.
        setBroadcastReceivers();
    }


    //region Callbacks
    @Override
    protected void onStart() {
        super.onStart();
    }

    //endregion

    //region Initialize
    private void initializeScreen() {
        recyclerView = findViewById(R.id.list_feed);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        LinearLayoutManager linearLayoutManager = null;
        // If the layout manager cannot be created, the error is only logged and a null manager is
        // set on the list.
        try {
            linearLayoutManager = new LinearLayoutManager(this);
        } catch (Exception e) {
            Log.d("DFSM-95","initializeScreen: " + e.getMessage());
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // A pull-to-refresh calls onRefresh, which runs the same full reload.
        swipeRefreshLayout.setOnRefreshListener(this);
    }
    //endregion

    //region Network Call
    public void getInitialModuleList() {
        // The spinner shows and the old adapter is removed, so the list stays empty until the
        // favorite check finishes and sets a new adapter.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setAdapter(null);
        // Clearing first keeps listeners from piling up, because this method runs again on every
        // refresh, broadcast and login result.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading pauses while the list is dragged or flung and resumes in any other
                // state, such as idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Utilities.pauseImageLoader();
                        break;
                    default:
                        Utilities.resumeImageLoader();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Removed here and added again by setAdapterItemVisibilityChangeListener after each load,
        // so only one detach listener is active.
        recyclerView.clearOnChildAttachStateChangeListeners();
        //region Get the module with the entered name
        Log.d("DashboardSearchModule", "Project name: " + moduleName);
        // Without a signed-in user or a module name, no query runs and the no-modules toast is
        // shown.
        if (ParseUserLapz.getCurrentUser() != null && moduleName != null) {
            ParseQuery<ParseProject> projectQuery = ParseQuery.getQuery("Project");
            projectQuery.whereEqualTo("projectName", moduleName);
            projectQuery.include("createdBy");
            // getFirst returns at most one project. The creator pointer is included so it comes
            // back filled in.
            projectQuery.getFirstInBackground(new GetCallback<ParseProject>() {
                @Override
                public void done(final ParseProject parseProject, ParseException e) {

                    if (e != null) {
                        // An expired session sends the user to LoginActivity and closes this
                        // screen.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Intent i = new Intent(DashBoardForSearchModule.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            // getFirst reports "no project with that name" as this error.
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(DashBoardForSearchModule.this, getString(R.string.no_modules), Toast.LENGTH_LONG).show();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(DashBoardForSearchModule.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        if (parseProject != null) {

                            //Get the file descriptions of the selected module
                            ParseQuery<ParseObject> query = ParseQuery.getQuery("FileMetaDataForProcedures");
                            // Descriptions are matched on the project's version and on
                            // procedureName equal to the project name. They are ordered by
                            // fileIndex, and only the description key is fetched, up to 1000 rows.
                            query.whereEqualTo("version", parseProject.get("version"));
                            query.whereEqualTo("procedureName", parseProject.getProjectName());
                            query.addAscendingOrder("fileIndex");
                            query.selectKeys(Collections.singletonList("description"));
                            query.setLimit(1000);

                            query.findInBackground(new FindCallback<ParseObject>() {
                                @Override
                                public void done(List<ParseObject> list, ParseException e) {
                                    swipeRefreshLayout.setRefreshing(false);
                                    // Only a successful, non-empty result replaces the project's
                                    // description list. An error or no rows leaves it as it was.
                                    if (e == null && list != null && list.size() > 0) {
                                        parseProject.setDescriptionList(list);
                                    }
                                }
                            });


                            //region Check whether the module is a favorite of the current user
                            ParseQuery<ParseObject> queryFavorites = ParseQuery.getQuery("FavoriteProjects");
                            // The user pointer is built from the current user's object id alone.
                            // Together with the project, it matches this user's favorite row for
                            // this module.
                            queryFavorites.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
                            queryFavorites.whereEqualTo("favoriteProject", parseProject);
                            queryFavorites.getFirstInBackground(new GetCallback<ParseObject>() {

                                @Override
                                public void done(final ParseObject favorite, ParseException fErr) {
                                    // The project counts as a favorite only when a row came back
                                    // without an error. If no row matches, getFirst reports an
                                    // error, so the flag is false.
                                    parseProject.setFavourite(favorite != null && fErr == null);

                                    // The adapter always gets a one-element list that holds just
                                    // this project.
                                    adapterLapzDefault = new AdapterLapzDefault(DashBoardForSearchModule.this, new ArrayList<>(Collections.singletonList(parseProject)), recyclerView, true, true);
                                    recyclerView.setAdapter(adapterLapzDefault);
                                    recyclerView.setNestedScrollingEnabled(false);


                                    Utilities.resumeImageLoader();
                                    // Added only after the adapter is set. This replaces the
                                    // listener cleared at the start of the load.
                                    setAdapterItemVisibilityChangeListener();
                                }
                            });
                            //endregion


                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // This runs as soon as the two follow-up queries are started, not when
                        // they finish, so the spinner can stop before the adapter appears.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            });
        } else {

            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_modules), Toast.LENGTH_LONG).show();
        }

        //endregion
    }

    private void getFavorites() {
        // Finds every favorite row of the current user and includes each linked project in the
        // result.
        ParseQuery<ParseObject> queryFavorites = new ParseQuery<ParseObject>("FavoriteProjects");
        queryFavorites.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
        queryFavorites.include("favoriteProject");
        queryFavorites.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Rows are passed on only when more than one comes back. A single row takes the
                // same branch as none.
                if (objects != null && objects.size() > 1) {
                    createFavList(objects);
                } else {
                    objects = new ArrayList<ParseObject>();
                }
            }
        });
    }

    private void createFavList(List<ParseObject> favLIstObjs) {
        List<String> favProjectIds = new ArrayList<>();
        for (ParseObject favorite : favLIstObjs) {
            // Collects the favorite rows' own object ids, not the ids of the projects they point
            // to.
            favProjectIds.add(favorite.getObjectId());
        }
    }

    //region Reset the flipper and seek bar of an adapter item when it leaves the window

    private void setAdapterItemVisibilityChangeListener() {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                ((ViewFlipper) view.findViewById(R.id.view_flipper)).setDisplayedChild(0);
                ((SeekBar) view.findViewById(R.id.seek_bar)).setProgress(0);
            }
        });
    }

    //endregion
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the login request code reloads the module. Other results are ignored.
        if (requestCode == Constants.ACTIVITY_REQUEST_LOGIN) {
            // Posted like the first load in onCreate, so the reload runs on the swipe layout's
            // queue after the result is delivered.
            swipeRefreshLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getInitialModuleList();
                                        }
                                    }
            );
        }
    }

    //region Call backs
    @Override
    public void onRefresh() {
        getInitialModuleList();
    }

    //endregion

    private void setBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only gets local broadcasts with the action update sent through
        // LocalBroadcastManager.
        intentFilter.addAction("update");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The data extra is compared without regard to case, so COMPLETE or Complete also
                // triggers a full reload.
                if (intent.getStringExtra("data").equalsIgnoreCase("complete")) {
                    getInitialModuleList();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the registration in setBroadcastReceivers, so broadcasts stop reaching a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
