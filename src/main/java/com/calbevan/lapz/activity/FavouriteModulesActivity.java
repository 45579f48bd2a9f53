/*
 * Lists the current user's favourite projects and filters them as the user types. onCreate starts
 * a background Parse query on FavoriteProjects for that user, then sets up the list and the search
 * field. The query callback arrives later and uses those views. Fetched projects are marked as
 * favourites and kept in parseObjects. getModuleList then builds a fresh AdapterSearchModule from
 * those whose search text contains the query. The search box filters on every text change and on
 * its keyboard action, and it is cleared when its right-hand cross is tapped.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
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

public class FavouriteModulesActivity extends BaseActivity implements AdapterSearchModule.OnNewModulesInteractionListener {
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Holds the full list of fetched favourites. Each search filters a new list from it, so this
     * one is never narrowed.
     */
    private List<ParseProject> parseObjects;
    private EditText editSearch;
    /**
     * Loading spinner for the favourites query. intializeModules cancels it on every path: no
     * user, error, or result.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("Favorites");
        setContentView(R.layout.activity_favourite_modules);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Utilities.overrideFonts(FavouriteModulesActivity.this, findViewById(android.R.id.content), "MuseoSans_500.otf");
        // This only starts the query. Its callback runs after onCreate returns, by which time
        // initializeScreen has set emptyView and recyclerView.
        intializeModules();
        initializeScreen();
    }

    private void initializeScreen() {
        recyclerView = findViewById(R.id.list_feed);
        if(recyclerView != null){
            recyclerView.setHasFixedSize(true);
        }
        LinearLayoutManager llmLatest = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llmLatest);
        emptyView = findViewById(R.id.empty_view);
        editSearch =  findViewById(R.id.edit_search);
        editSearch.setImeActionLabel(getString(R.string.hint_search), KeyEvent.KEYCODE_ENTER);
        // Any editor action, not only Enter, filters the list and hides the keyboard. Returning
        // true consumes the action.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                validateSearchText();
                return true;
            }
        });

        LinearLayoutManager llmModule = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llmModule);

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased but the stored fields are not, so "Gr" becomes "gr" and
                // matches "graph" but not "Graph".
                getModuleList(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // The cross icon shows only while there is text. The touch listener relies on its
                // presence whenever the text is non-empty.
                if (s.toString().length() > 0)
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_cross, 0);
                else
                    editSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        };

        editSearch.addTextChangedListener(textWatcher);
        editSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (editSearch.getText().toString().length() > 0) {
                        // clear the text when the cross drawable on the right is tapped
                        if (event.getX() >= (editSearch.getWidth() - editSearch.getCompoundDrawables()[2].getBounds().width())) {
                            editSearch.setText("");
                        }
                    }
                }
                // Returning false lets the field handle the touch normally, so focus and cursor
                // placement still work.
                return false;
            }
        });
    }

    private void intializeModules() {
        dialog = ProgressDialog.show(FavouriteModulesActivity.this, "Loading", "Please Wait!");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if(ParseUserLapz.getCurrentUser()!=null){
            ParseQuery<ParseObject> query = ParseQuery.getQuery("FavoriteProjects");
            // forUser is compared with a pointer built from the current user's objectId. include
            // makes each favoriteProject arrive fully fetched rather than as a bare pointer.
            query.whereEqualTo("forUser", ParseUserLapz.createWithoutData(ParseUserLapz.class,ParseUserLapz.getCurrentUser().getObjectId()));
            query.include("favoriteProject");
            query.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e != null) {
                        dialog.cancel();
                        // An invalid session sends the user to LoginActivity and closes this
                        // screen. Other errors show a readable toast and leave the screen as it
                        // is.
                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Intent i = new Intent(FavouriteModulesActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Toast.makeText(FavouriteModulesActivity.this, ParseUtils.transformError(e.getMessage()),
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        if (objects != null && objects.size() > 0) {
                            parseObjects = new ArrayList<>();
                            for (int i = 0; i < objects.size(); i++) {
                                // Rows whose project pointer is null are skipped. If every row is
                                // skipped, parseObjects stays empty and getModuleList changes
                                // nothing, so neither the list nor the empty view is toggled.
                                ParseProject parseProject =(ParseProject) objects.get(i).get("favoriteProject");
                                if(parseProject!=null){
                                    parseProject.setFavourite(true);
                                    parseObjects.add(parseProject);
                                }
                            }
                            // An empty query is contained in any non-null searchString or
                            // searchKeywords, so this shows every project that has either field.
                            getModuleList("");
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        dialog.cancel();
                    }
                }
            });
        } else {
            // Without a logged-in user nothing is loaded and the dialog is simply closed.
            dialog.cancel();
        }
    }

    private void validateSearchText() {
        getModuleList(editSearch.getText().toString().toLowerCase());
        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void getModuleList(String searchString) {

        // Before favourites load, or when there are none, a search does nothing. A project passes
        // if either searchString or searchKeywords contains the query.
        if (parseObjects != null && parseObjects.size() > 0 && searchString != null ) {
            List<ParseProject> parseObjectsTmp = new ArrayList<>();
            for (ParseProject parseObject : parseObjects) {
                if ((parseObject.getString("searchString") != null && parseObject.getString("searchString").contains(searchString)) ||
                        (parseObject.getString("searchKeywords") !=null && parseObject.getString("searchKeywords").contains(searchString))) {
                    parseObjectsTmp.add(parseObject);
                }
            }
            // The old adapter is detached and the view's attach listeners are cleared before the
            // new adapter is built. This keeps listeners added for an earlier list from staying on
            // the view.
            recyclerView.setAdapter(null);
            recyclerView.clearOnChildAttachStateChangeListeners();
            AdapterSearchModule adapter = new AdapterSearchModule(FavouriteModulesActivity.this,
                    parseObjectsTmp, recyclerView, FavouriteModulesActivity.this);
            recyclerView.setAdapter(adapter);
            Utilities.resumeImageLoader();
            // The list is shown even when the filtered result is empty. The empty view appears
            // only when the query returns no favourites.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNewModuleViewed(ParseProject parseObject) {

    }
}
