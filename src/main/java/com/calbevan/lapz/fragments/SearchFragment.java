/*
 * Drives a project search screen: text typed in the search box is sent, after a pause, as a regex
 * query on the "searchString" field of Parse "Project" objects, and the matches are listed in a
 * RecyclerView. When the view is built, up to six popular projects are loaded into fixed
 * image/title slots. A dark overlay appears while the box has focus and turns white once a search
 * is sent. Touches on the overlay, the main container or the list hide the keyboard. A pick from
 * the result list or from a popular image goes to the host activity through
 * OnSearchFragmentInteractionListener, which onAttach requires.
 */
package com.calbevan.lapz.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.SearchListAdapter;
import com.calbevan.lapz.application.LapzApplication;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import java.util.List;

public class SearchFragment extends Fragment implements SearchListAdapter.OnSearchAdapterListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    InputMethodManager imm;
    private RecyclerView mRecycler;
    private EditText mSearchBox;
    private TextView mPopularTitle1, mPopularTitle2, mPopularTitle3, mPopularTitle4,
            mPopularTitle5, mPopularTitle6;
    private ImageView mPopularImg1, mPopularImg2, mPopularImg3, mPopularImg4, mPopularImg5,
            mPopularImg6;
    /**
     * Parallel slot arrays: index q of popularImgRef and popularTitleRef is the same popular
     * project slot (0 to 5), filled by initView and written by initPopularSearch.
     */
    private ImageView[] popularImgRef;
    private TextView[] popularTitleRef;
    /**
     * Created lazily on the first keystroke that reaches 3 characters; a no-argument Handler binds
     * to the current thread's looper, so the delayed search runs on the thread that handled the
     * keystroke.
     */
    private Handler mSearchHandler;
    /**
     * Latest non-empty result list, passed by reference to SearchListAdapter in showSearchResult
     * and cleared whenever the box is emptied.
     */
    private List<ParseProject> mSearchProjectList;
    private boolean isMinCharAlertShown = false;
    private int isOverlayListenerSet = 0;
    private RelativeLayout mOverlay;
    private ScrollView mMainContainer;

    private String mParam1;
    private String mParam2;


    /**
     * Set in onAttach and nulled in onDetach; popular-image clicks and onProjectSelected call
     * through it.
     */
    private OnSearchFragmentInteractionListener mListener;

    public SearchFragment() {
    }


    /**
     * Stores the two strings in the argument Bundle, which Android keeps when it re-creates the
     * fragment; onCreate reads them back.
     */
    public static SearchFragment newInstance(String param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Six entries to match the six popular slots; initPopularSearch caps its loop at 6 to stay
        // inside these arrays.
        popularImgRef = new ImageView[6];
        popularTitleRef = new TextView[6];

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds every view and installs the touch listeners, then starts the popular-projects query;
     * it relies on the arrays allocated in onCreate and on getActivity() being non-null.
     */
    private void initView(final View v) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        mPopularImg1 = v.findViewById(R.id.search_new_ps_img1);
        mPopularImg2 = v.findViewById(R.id.search_new_ps_img2);
        mPopularImg3 = v.findViewById(R.id.search_new_ps_img3);
        mPopularImg4 = v.findViewById(R.id.search_new_ps_img4);
        mPopularImg5 = v.findViewById(R.id.search_new_ps_img5);
        mPopularImg6 = v.findViewById(R.id.search_new_ps_img6);
        popularImgRef[0] = mPopularImg1;
        popularImgRef[1] = mPopularImg2;
        popularImgRef[2] = mPopularImg3;
        popularImgRef[3] = mPopularImg4;
        popularImgRef[4] = mPopularImg5;
        popularImgRef[5] = mPopularImg6;

        mPopularTitle1 = v.findViewById(R.id.search_new_ps_title1);
        mPopularTitle2 = v.findViewById(R.id.search_new_ps_title2);
        mPopularTitle3 = v.findViewById(R.id.search_new_ps_title3);
        mPopularTitle4 = v.findViewById(R.id.search_new_ps_title4);
        mPopularTitle5 = v.findViewById(R.id.search_new_ps_title5);
        mPopularTitle6 = v.findViewById(R.id.search_new_ps_title6);
        popularTitleRef[0] = mPopularTitle1;
        popularTitleRef[1] = mPopularTitle2;
        popularTitleRef[2] = mPopularTitle3;
        popularTitleRef[3] = mPopularTitle4;
        popularTitleRef[4] = mPopularTitle5;
        popularTitleRef[5] = mPopularTitle6;

        mOverlay = v.findViewById(R.id.search_new_layout_overlay);
        Log.d("SerchFragment", "initView: Overlay listener set");
        mSearchBox = v.findViewById(R.id.edit_search);
        // Tapping the dim overlay hides it and takes focus from the box; returning false leaves
        // the touch unconsumed so other handlers still receive it.
        mOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mOverlay.setVisibility(View.GONE);
                if (mSearchBox != null) {
                    if (imm != null) {
                        mSearchBox.clearFocus();
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                Log.d("SearchFragment", "onTouch: Overlay");
                return false;
            }
        });

        mRecycler = v.findViewById(R.id.search_new_search_list);

        mMainContainer = v.findViewById(R.id.search_new_container);
        // Unlike the overlay listener, this one does not hide the overlay itself; clearing focus
        // fires the box's focus listener, whose lose-focus branch hides it.
        mMainContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("SearchFragment", "onTouch: Main Container");
                if(mSearchBox != null) {
                    if (imm != null) {
                        mSearchBox.clearFocus();
                        // Uses the fragment root's window token, captured as v, not the touched
                        // view's.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only hides the keyboard; focus stays on the box, so the overlay and results remain
        // showing.
        mRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View recyclerView, MotionEvent event) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        // Starts hidden; the box's focus listener is what shows it.
        mOverlay.setVisibility(View.GONE);
        initSearch(mSearchBox);

        // Loads Projects whose isMostPopular equals 0; slots are filled in the order the query
        // returns them.
        ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
        query.whereEqualTo("isMostPopular", 0);
        query.findInBackground(new FindCallback<ParseProject>() {
            @Override
            public void done(List<ParseProject> mPopularProjectList, ParseException e) {
                // On failure the error is only logged and every slot keeps its layout default.
                if (e == null) {
                    initPopularSearch(mPopularProjectList);
                } else {
                    Log.d("SearchFragment", e.getMessage());
                }
            }
        });
    }

    private void initSearch(final EditText edit_search) {
        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("\"SearchEditBox\"", "onFocusChange: " + hasFocus);
                // On focus the list shows only if the box already holds text, so re-focusing a box
                // with a prior term brings its results back; losing focus hides the overlay but
                // leaves the list's visibility as it was.
                if (hasFocus) {
                    if(edit_search.getEditableText().toString().length() <= 0) {
                        mRecycler.setVisibility(View.GONE);
                    }
                    else {
                        mRecycler.setVisibility(View.VISIBLE);
                    }
                    mOverlay.setBackgroundColor(getResources().getColor(R.color.black_overlay));
                    mOverlay.setVisibility(View.VISIBLE);
                } else {
                    mOverlay.setVisibility(View.GONE);
                }
            }
        });
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Searches only from 3 characters up. Each keystroke cancels the pending search
                // and reschedules it 1000 ms later, so typing "lamp" quickly sends one query, not
                // two; going below 3 characters only cancels it.
                if (text != null && text.length() > 2) {
                    if (mSearchHandler == null) {
                        mSearchHandler = new Handler();
                    } else {
                        mSearchHandler.removeCallbacksAndMessages(null);
                    }
                    mSearchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The length check runs before trim, so "  a" passes the 3-character
                            // test and searches for "a"; lowercasing means the stored searchString
                            // must hold lowercase text to match.
                            getSearchResults(text.toString().trim().toLowerCase());
                        }
                    }, 1000);
                } else {
                    // Dropping under 3 characters cancels any pending search without sending a new
                    // one.
                    if (mSearchHandler != null) {
                        mSearchHandler.removeCallbacksAndMessages(null);
                    }
                    // The toast shows only while isMinCharAlertShown is true.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isMinCharAlertShown) {
                                // Do any alert about minimum character required
                                Toast.makeText(getActivity(), "Enter minimum 3 characters", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text puts the cross at the right (compound index 2), which the touch
                // hit test reads. Empty text hides and clears the results and resets the overlay
                // to dark, undoing the white set by getSearchResults.
                if (s.toString().length() > 0) {
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.btn_cross, 0);
                } else {
                    mRecycler.setVisibility(View.GONE);
                    if (mSearchProjectList != null) {
                        mSearchProjectList.clear();
                    }
                    mOverlay.setBackgroundColor(getResources()
                            .getColor(R.color.black_overlay));
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        edit_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("SearchFragment", "onTouch: Edit Text");
                // Tapping the cross drawable clears the search
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The check for non-empty text means afterTextChanged has already set the
                    // cross, so getCompoundDrawables()[2] is non-null below.
                    if (edit_search.getText().toString().length() > 0) {
                        // Hit test for the cross: with the box 1000 px wide and a 48 px drawable,
                        // an ACTION_UP at x 952 or more in the box clears the search.
                        if (event.getX() >= edit_search
                                .getWidth()
                                - edit_search.getCompoundDrawables()[2]
                                .getBounds().width()) {
                            // setText("") fires the text watcher again: onTextChanged cancels any
                            // pending search (length 0), and afterTextChanged runs its empty
                            // branch.
                            edit_search.setText("");
                            mRecycler.setVisibility(View.GONE);
                            if (mSearchProjectList != null) {
                                mSearchProjectList.clear();
                            }
                            mOverlay.setBackgroundColor(getResources()
                                    .getColor(R.color.black_overlay));
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, for focus and cursor
                // placement.
                return false;
            }
        });
    }

    /**
     * Turns the overlay white before querying, so results appear on a white background.
     * whereMatches treats searchTerm as a regular expression on searchString. When a query returns
     * nothing or fails, e is not checked, nothing updates, and the previous results stay on
     * screen.
     */
    private void getSearchResults(final String searchTerm) {
        mOverlay.setBackgroundColor(Color.WHITE);
        ParseQuery<ParseProject> query = ParseQuery.getQuery("Project");
        query.whereMatches("searchString", searchTerm);
        query.findInBackground(new FindCallback<ParseProject>() {
            @Override
            public void done(List<ParseProject> mProjectList, ParseException e) {
                if (mProjectList != null && mProjectList.size() > 0) {
                    Log.d("SearchFragment", "Search Project size: " + mProjectList.size() + " for term: " + searchTerm);
                    mSearchProjectList = mProjectList;
                    showSearchResult();
                }
            }
        });
    }

    /**
     * Builds a new adapter for each search, with this fragment as its selection listener, and
     * shows the overlay as well, so results appear even if the box lost focus while the query ran.
     */
    private void showSearchResult() {
        SearchListAdapter adapter = new SearchListAdapter(this, mSearchProjectList);
        adapter.notifyDataSetChanged();
        mRecycler.setAdapter(adapter);
        mRecycler.setVisibility(View.VISIBLE);
        mOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Fills min(6, listSize) slots in list order; with 4 projects, slots 0 to 3 get names and
     * images and slots 4 and 5 keep their defaults.
     */
    private void initPopularSearch(List<ParseProject> mPopularProjectList) {
        int listSize = mPopularProjectList.size();
        int q = 0;
        while (q < 6 && q < listSize) {
            final ParseProject selectedProject = mPopularProjectList.get(q);
            popularTitleRef[q].setText(selectedProject.getProjectName());

            List<ParseFile> imageList = selectedProject.getList("tempImages");
            // Uses the second entry of tempImages; a project with fewer images keeps the slot's
            // default image.
            ParseFile projectImage = imageList != null && imageList.size() > 1 ? imageList.get(1) : null;
            getAvatarImageFromParse(popularImgRef[q], projectImage);

            // selectedProject is a fresh final per iteration, so each slot's click reports its own
            // project's name.
            popularImgRef[q].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onSearchProjectSelected(selectedProject.getProjectName());
                }
            });
            q++;
        }
    }

    /**
     * With a null file the target keeps its current image; otherwise the shared loader fetches the
     * file URL asynchronously with the round display options.
     */
    private void getAvatarImageFromParse(ImageView target, ParseFile parseImage) {
        if (parseImage != null) {
            Utilities.imageLoader.displayImage(parseImage.getUrl(), target, LapzApplication.displayImageOptionsRound);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host activity does not implement the
        // listener.
        if (context instanceof OnSearchFragmentInteractionListener) {
            mListener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the detached activity.
        mListener = null;
    }

    /**
     * Callback from SearchListAdapter; the project name goes to the host unchanged.
     */
    @Override
    public void onProjectSelected(String projectName) {
        mListener.onSearchProjectSelected(projectName);
    }

    /**
     * Implemented by the host activity to receive the chosen project name from either the result
     * list or a popular slot.
     */
    public interface OnSearchFragmentInteractionListener {
        void onSearchProjectSelected(String projectName);
    }
}
