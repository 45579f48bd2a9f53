/*
 * Lists the published projects of one institution, named by the "institutionName" intent extra, in
 * a pull-to-refresh list with a local text filter. onCreate builds the screen and then queues
 * getInitialProjectList. That method queries Parse for the institution's projects, keeps them in
 * parseObjects and starts one background description query per project. Typing in the search box
 * filters parseObjects in memory through getModuleList without a new server query. A full reload
 * runs on pull-to-refresh, on return from the login request, and on a local "update" broadcast
 * whose "data" extra is "complete"; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.calbevan.lapz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterSearchModule;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the swipe layout's refresh listener and as the adapter's interaction listener, whose
 * onNewModuleViewed callback does nothing on this screen.
 */
public class DashBoardInstituteProject extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterSearchModule.OnNewModulesInteractionListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private String institutionName;
    private EditText mSearchText;
    /**
     * Holds the last non-empty result of the institution query; getModuleList filters this list,
     * and it is assigned only when a load returns at least one project.
     */
    private List<ParseProject> parseObjects;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that
     * setBroadcastReceivers registered.
     */
    private BroadcastReceiver msgReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Initializing bundle
        Bundle bundle = getIntent().getExtras();
        // When the extra holds no name, getInitialProjectList skips the query and shows the
        // no-modules toast instead.
        institutionName = bundle.getString("institutionName");
        super.sendTracker("Institution " + institutionName);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.activity_dashboard_institution, null, false);
        setContentView(view);
        Utilities.setActionBarDefaultProperties(DashBoardInstituteProject.this, "institution modules");
        Utilities.overrideFonts(DashBoardInstituteProject.this, view, "MuseoSans_500.otf");
        initializeScreen();
        // Posting puts the first load on the view's message queue, so it runs after onCreate
        // returns and the layout is attached, and the refresh spinner it turns on is shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                getInitialProjectList();
            }
        });
        setBroadcastReceivers();
    }

    private void initializeScreen() {
        recyclerView = findViewById(R.id.list_feed);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        mSearchText = findViewById(R.id.dashboard_inst_edit_search);
        mSearchText.setImeActionLabel(getString(R.string.hint_search),KeyEvent.KEYCODE_ENTER);
        // Any editor action, whatever its actionId, runs the search and hides the keyboard;
        // returning true consumes the action.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                validateSearchText();
                return true;
            }
        });
        final TextWatcher textChangeWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased, but the stored strings are matched as they are, so only
                // their lowercase text can match.
                getModuleList(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The cross icon appears only while there is text, which is why onTouch checks the
                // length before reading the right-hand drawable.
                if (editable.toString().length() > 0) {
                    mSearchText.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.btn_cross, 0);

                } else {
                    mSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        };
        mSearchText.addTextChangedListener(textChangeWatcher);

        mSearchText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mSearchText.getText().toString().length() > 0) {
                        // The touch clears the field when it lands inside the icon's width at the
                        // right edge; for example, with a 400 px field and a 48 px icon, x of 352
                        // or more clears it. The resulting empty query matches every project that
                        // has a non-null searchString or searchKeywords.
                        if (event.getX() >= (mSearchText.getWidth() - mSearchText.getCompoundDrawables()[2].getBounds().width())) {
                            mSearchText.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself, for focus and
                // cursor placement.
                return false;
            }
        });
    }

    public void getInitialProjectList() {
        // Each reload starts from a blank list with the spinner on. Clearing the scroll listeners
        // first stops each reload from stacking one more listener.
        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setAdapter(null);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Image loading is paused while the list is dragged or flung and resumed once it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Utilities.pauseImageLoader();
                } else {
                    Utilities.resumeImageLoader();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recyclerView.clearOnChildAttachStateChangeListeners();
        // A load needs both a logged-in user and an institution name; otherwise the spinner stops
        // and a toast is shown.
        if (ParseUserLapz.getCurrentUser() != null && institutionName != null) {
            ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
            query.whereEqualTo("publicPublished", true);
            query.addDescendingOrder("timePublished");
            query.whereEqualTo("institution", institutionName);
            // include fetches the referenced createdBy user in the same response, so the adapter
            // can read it without another query.
            query.include("createdBy");
            query.findInBackground(new FindCallback<ParseProject>() {
                @Override
                public void done(List<ParseProject> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            parseObjects = objects;
                            // Each project gets its own query for up to 1000 description rows
                            // matching its version and name, in fileIndex order. The adapter is
                            // built right after this loop without waiting for them, so
                            // descriptions land on the project objects as each query returns. An
                            // empty or failed result leaves the project unchanged.
                            for(final ParseProject parseProject: objects) {
                                ParseQuery<ParseObject> query = ParseQuery.getQuery("FileMetaDataForProcedures");
                                query.whereEqualTo("version", parseProject.get("version"));
                                query.whereEqualTo("procedureName", parseProject.getProjectName());
                                query.addAscendingOrder("fileIndex");
                                query.setLimit(1000);
                                List<String> selectedKeys = Collections.singletonList("description");
                                query.selectKeys(selectedKeys);
                                query.findInBackground(new FindCallback<ParseObject>() {
                                    @Override
                                    public void done(List<ParseObject> objects, com.parse.ParseException e) {
                                        if (e == null) {
                                            if (objects != null && objects.size() > 0) {
                                                parseProject.setDescriptionList(objects);

                                            }
                                        }
                                    }
                                });
                            }

                            // The adapter receives the same list object that parseObjects now
                            // refers to.
                            AdapterSearchModule moduleAdapter = new AdapterSearchModule(DashBoardInstituteProject.this, objects, recyclerView, DashBoardInstituteProject.this);
                            recyclerView.setAdapter(moduleAdapter);
                            // An earlier empty load hid the list behind the no-module panel.
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.no_module).setVisibility(View.GONE);
                            Utilities.resumeImageLoader();
                        } else {
                            // An empty result hides the list and shows the no-module panel with
                            // the institution-specific message.
                            swipeRefreshLayout.setRefreshing(false);
                            SwipeRefreshLayout myLayout = findViewById(R.id.swipe_refresh_layout);
                            if (myLayout != null) {
                                myLayout.setVisibility(View.INVISIBLE);
                            }
                            RelativeLayout noModule = findViewById(R.id.no_module);
                            TextView moreModue = findViewById(R.id.more_module_to_come);
                            if (moreModue != null) {
                                moreModue.setText(getString(R.string.no_module_institute));
                            }
                            if (noModule != null) {
                                noModule.setVisibility(View.VISIBLE);
                            }
                        }
                        // The spinner is stopped here for both the non-empty and the empty branch.
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // An invalid session sends the user to the login screen and closes this
                        // one, so the spinner is left as it is.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Intent i = new Intent(DashBoardInstituteProject.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                            // Any other error stops the spinner and shows the error text passed
                            // through ParseUtils.transformError.
                            Toast.makeText(DashBoardInstituteProject.this, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_modules), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login request code reloads the list on return, whatever the result code.
        if (requestCode == Constants.ACTIVITY_REQUEST_LOGIN) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    getInitialProjectList();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A pull gesture runs the whole load again, which also replaces the adapter and scroll
        // listener.
        getInitialProjectList();
    }

    /**
     * Listens for local broadcasts with the action "update" and reloads only when the "data" extra
     * equals "complete", ignoring case.
     */
    private void setBroadcastReceivers() {
        IntentFilter iff = new IntentFilter();
        iff.addAction("update");

        msgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getStringExtra("data").equalsIgnoreCase("complete")) {
                    getInitialProjectList();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver, iff);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
    }


    @Override
    public void onNewModuleViewed(ParseProject parseProject) {

    }

    /**
     * Runs the same filter as typing does, then hides the keyboard from whichever view holds
     * focus.
     */
    private void validateSearchText() {
        getModuleList(mSearchText.getText().toString().toLowerCase());
        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing until a load has filled parseObjects. A project is kept when its searchString
     * or searchKeywords contains the query as a substring; for example, "card" matches "cardiology
     * basics". The adapter is always replaced, even with an empty list, and no empty panel is
     * shown here.
     */
    private void getModuleList(String searchString) {
        if (parseObjects != null && parseObjects.size() > 0) {
            if (searchString != null) {
                List<ParseProject> searchedParseProjects = new ArrayList<>();
                for (ParseProject parseProject : parseObjects) {
                    String searchKeywordsString = parseProject.getString("searchString");
                    String searchAltKeywordsString = parseProject.getString("searchKeywords");
                    if ((searchKeywordsString != null && searchKeywordsString.contains(searchString))
                        || (searchAltKeywordsString != null && searchAltKeywordsString.contains(searchString))) {
                        searchedParseProjects.add(parseProject);
                    }
                }
                recyclerView.setAdapter(null);
                recyclerView.clearOnChildAttachStateChangeListeners();
                AdapterSearchModule moduleAdapter = new AdapterSearchModule(DashBoardInstituteProject.this, searchedParseProjects, recyclerView,this);
                recyclerView.setAdapter(moduleAdapter);
                Utilities.resumeImageLoader();
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }
}
