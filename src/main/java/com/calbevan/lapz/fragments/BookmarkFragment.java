/*
 * Shows the logged-in user's bookmarked projects in a list that can be filtered by typing. When
 * the view is created and on each pull-to-refresh, initializeModules queries the FavoriteProjects
 * rows for the current user. It takes each included favoriteProject, marks it favourite and caches
 * it in parseObjects. getModuleList then filters that cached list by substring against
 * searchString or searchKeywords and rebuilds the adapter, so searching never contacts the server.
 * An empty result shows the no-bookmark view, and an invalid session opens the login screen.
 */
package com.calbevan.lapz.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.LoginActivity;
import com.calbevan.lapz.adapter.AdapterSearchModule;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.customclasses.ParseUserLapz;
import com.calbevan.lapz.utils.ParseUtils;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends Fragment {
    private Context mContext = null;
    private View emptyView;
    private RelativeLayout noBookmarkView;
    private Button mExplore;
    private RecyclerView recyclerView;
    private EditText editSearch;
    /**
     * Cached projects from the last successful query. It is null before any query succeeds and
     * after a query returns no rows, and it is the only list getModuleList filters.
     */
    private List<ParseProject> parseObjects;
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is taken here, before onCreateView uses it for the layout manager, the toast
        // and the login intent.
        mContext = getActivity();
    }

    /**
     * Set only when the host activity implements the interface; otherwise the explore button does
     * nothing.
     */
    OnBookmarkFragmentListener mListener;


    public interface OnBookmarkFragmentListener {
        public void onExploreContentClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnBookmarkFragmentListener) {
            mListener = (OnBookmarkFragmentListener)context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
        //initialize Views
        recyclerView = rootView.findViewById(R.id.list_feed);
        emptyView = rootView.findViewById(R.id.empty_view);
        editSearch = rootView.findViewById(R.id.edit_search);
        mSwipeRefresh = rootView.findViewById(R.id.bookmark_swipe_refresh_layout);

        noBookmarkView = rootView.findViewById(R.id.bookmark_no_module_container);
        mExplore = rootView.findViewById(R.id.bookmark_btn_explore);
        mExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (mListener != null) {
                    mListener.onExploreContentClick();
                }
            }
        });

        // A refresh re-queries the server and, on success, calls getModuleList(""). The list then
        // shows every bookmark even if the search box still holds text.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initializeModules();
            }
        });
        // Must run before initializeModules, so the RecyclerView has its layout manager before the
        // query can fill it.
        initializeScreen();


        //get BookmarkLists Module Reference from logged in user
        initializeModules();

        return rootView;
    }


    /**
     * Method to initialize the search field and RecyclerView.
     */
    private void initializeScreen() {

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        // Labels the keyboard's action key with the search hint, passing KEYCODE_ENTER as the
        // action id.
        editSearch.setImeActionLabel(getString(R.string.hint_search), KeyEvent.KEYCODE_ENTER);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Any editor action runs the search and hides the keyboard; returning true
                // consumes the event.
                validateSearchText();
                return true;
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(llm);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the cache with the lowercased text, but the stored
                // strings are compared as they are. For example, typing "Bio" searches for "bio"
                // and matches only a stored lowercase "bio".
                getModuleList(s.toString().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon sits in the right-hand drawable slot (index 2), which the touch
                // listener below measures.
                if (s.toString().length() > 0) {
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.btn_cross, 0);
                } else {
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            }
        };
        editSearch.addTextChangedListener(textWatcher);

        editSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editSearch.getText().toString().length() > 0) {
                        // Clear the text when the cross drawable on the right is tapped
                        if (event.getX() >= (editSearch.getWidth() - editSearch.getCompoundDrawables()[2].getBounds().width() )) {
                            editSearch.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch for focus and cursor
                // placement.
                return false;
            }
        });
    }
    private void initializeModules() {
        // Spinner is switched off in the query callback, or by getModuleList, or at once when no
        // user is logged in.
        mSwipeRefresh.setRefreshing(true);
        if (ParseUserLapz.getCurrentUser() != null) {
            // The forUser condition is built as a pointer to the current user's objectId, so only
            // that user's rows are returned.
            ParseQuery<ParseObject> parseQueryBookmark = ParseQuery.getQuery("FavoriteProjects");
            parseQueryBookmark.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class, ParseUserLapz.getCurrentUser().getObjectId()));
            // include makes the server embed the whole project object, so the cast below gets its
            // fields without a second fetch.
            parseQueryBookmark.include("favoriteProject");
            parseQueryBookmark.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(final List<ParseObject> objects, final ParseException e) {
                    mSwipeRefresh.setRefreshing(false);
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {
                            parseObjects = new ArrayList<>();
                            for (int i = 0; i < objects.size(); i++) {
                                ParseProject parseProject = (ParseProject)objects.get(i).get("favoriteProject");
                                // Rows whose favoriteProject is null are skipped rather than
                                // shown.
                                if (parseProject != null) {
                                    parseProject.setFavourite(true);
                                    parseObjects.add(parseProject);
                                }
                            }
                            // An empty filter matches every project with a non-null searchString
                            // or searchKeywords, because contains("") is true. Projects where both
                            // are null are left out.
                            getModuleList("");
                        } else {
                            // Dropped so a later search cannot show the removed bookmarks again.
                            parseObjects = null;
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            noBookmarkView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An expired session sends the user to the login screen, unless the user has
                        // left this screen.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            if (isAdded()) {
                                startActivity(new Intent(mContext, LoginActivity.class));
                                getActivity().overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
                            }
                        } else {
                            // Any other error is shown as a long toast with the message rewritten
                            // by ParseUtils.transformError.
                            Toast.makeText(mContext, ParseUtils.transformError(e.getMessage()), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            // With no logged-in user, the spinner stops and the list keeps whatever it showed
            // before.
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * method to validate module name before searching.
     */
    private void validateSearchText() {
        // Uses the same lowercasing as the text watcher, so the keyboard action and typing give
        // identical results.
        getModuleList(editSearch.getText().toString().toLowerCase());

        // Hide the keyboard
        View view = this.getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Method to show the bookmarked modules matching the given search text.
     *
     * @param text String
     */
    private void getModuleList(String text) {
        // Does nothing while no bookmarks are loaded.
        if (parseObjects != null && parseObjects.size() > 0) {
            // With a non-empty cache, any non-null text rebuilds the list, even when nothing
            // matches.
            if (text != null) {
                List<ParseProject> matchingProjects = new ArrayList<>();

                for (ParseProject parseObject : parseObjects) {
                    if ((parseObject.getString("searchString") != null
                        && parseObject.getString("searchString").contains(text))
                        || (parseObject.getString("searchKeywords") != null
                        && parseObject.getString("searchKeywords").contains(text))) {
                        matchingProjects.add(parseObject);
                    }
                }

                // The old adapter is detached and the child-attach listeners registered on the
                // RecyclerView are removed, so they do not pile up across rebuilds.
                recyclerView.setAdapter(null);
                recyclerView.clearOnChildAttachStateChangeListeners();
                // A new adapter is built on every filter, so scroll position is not kept between
                // searches.
                AdapterSearchModule adapter = new AdapterSearchModule(getActivity(), matchingProjects, recyclerView, null);
                recyclerView.setAdapter(adapter);
                Utilities.resumeImageLoader();

                // The empty views are hidden even when matchingProjects is empty, which leaves a
                // blank list for searches with no hits.
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                mSwipeRefresh.setRefreshing(false);
                noBookmarkView.setVisibility(View.GONE);
            }
        }
    }
}
