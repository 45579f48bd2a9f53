/*
 * Shows a searchable list of institutions, loaded once from the Parse "Institutions" class and
 * then filtered in memory. onCreate starts a background query behind a progress dialog. On success
 * the rows are stored in parseObjects and shown unfiltered. Every text change or editor action
 * then filters that stored list by substring and installs a fresh adapter. The empty view and the
 * list swap visibility depending on whether any rows were loaded. The cancel label toggles the
 * search field and keyboard, and the search icon closes the screen.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterSearchInstitute;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchInstituteActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ProgressDialog dialog;
    private EditText edit_search;
    private View emptyView;
    /**
     * Full query result; stays null until a successful non-empty load, and getInstitute only reads
     * it to build filtered copies.
     */
    private List<ParseObject> parseObjects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.sendTracker("Institution List");
        View view = LayoutInflater.from(this).inflate(R.layout.activity_search_users, null, false);
        setContentView(view);
        Utilities.overrideFonts(this, view, "MuseoSans_500.otf");

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The query only starts here; its callback uses recyclerView and emptyView, which
        // initializeScreen assigns just after.
        intializeInstitutions();

        initializeScreen();
    }

    private void initializeScreen() {
        recyclerView = findViewById(R.id.list_feed);
        emptyView = findViewById(R.id.empty_view);
        edit_search = findViewById(R.id.edit_search);
        edit_search.setImeActionLabel(getString(R.string.hint_search), KeyEvent.KEYCODE_ENTER);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, whatever its actionId, runs the search and hides the
                // keyboard; returning true consumes it.
                validateSearchText();
                return true;
            }
        });
        findViewById(R.id.img_search).setOnClickListener(this);
        findViewById(R.id.text_cancel).setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke using lowercased text; for example, typing "Oxf"
                // filters by "oxf", and contains is case-sensitive against searchString.
                getInstitute(s.toString().toLowerCase());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cross on the right only appears while there is text, which the touch
                // listener below depends on.
                if (s.toString().length() > 0) {
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_search_gray, 0, R.drawable.btn_cross, 0);
                } else {
                    edit_search.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_search_gray, 0, 0, 0);
                }
            }
        };
        edit_search.addTextChangedListener(fieldValidatorTextWatcher);

        // Tapping the clear icon on the right clears the search text
        edit_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (edit_search.getText().toString().length() > 0) {
                        // The length check above means the cross is set, so index 2 is not null
                        // here. For example, with a width of 700 and a 48 px icon, a release at X >=
                        // 652 in the field clears the text.
                        if (event.getX() >= edit_search.getWidth() - edit_search.getCompoundDrawables()[2].getBounds().width()) {
                            edit_search.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch itself, such as focus
                // and cursor placement.
                return false;
            }
        });


    }

    private void intializeInstitutions() {

        // Stays up until the query callback cancels it, on both the success and the error paths.
        dialog = ProgressDialog.show(this, "Loading", "Please Wait!");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ParseQuery<ParseObject> institutionQuery = ParseQuery.getQuery("Institutions");
        institutionQuery.addAscendingOrder("searchString");
        // Only these four fields are fetched; searchString must be among them because getInstitute
        // reads it for every row.
        institutionQuery.selectKeys(Arrays.asList("institution", "username", "profilePicture", "searchString"));
        // At most 1000 institutions are retrieved, so filtering never sees rows beyond that.
        institutionQuery.setLimit(1000);
        institutionQuery.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> instituteList, ParseException e) {

                if (e == null) {
                    // An empty result leaves parseObjects null, so later typing keeps showing the
                    // empty view.
                    if (null != instituteList && instituteList.size() > 0) {
                        parseObjects = instituteList;
                        // An empty string is contained in every searchString, so this first call
                        // lists all loaded institutions.
                        getInstitute("");
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // An expired session sends the user to LoginActivity and closes this screen.
                    if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        Intent intent = new Intent(SearchInstituteActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SearchInstituteActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                dialog.cancel();
            }
        });

    }

    /**
     * Builds a new list of rows whose searchString contains s and installs it in a fresh adapter.
     * If nothing has been loaded, it shows the empty view instead.
     */
    private void getInstitute(String s) {

        if (null != parseObjects && parseObjects.size() > 0 && s != null) {
            final List<ParseObject> instiList = new ArrayList<>();
            for (ParseObject institution : parseObjects) {
                if (institution.getString("searchString").contains(s))
                    instiList.add(institution);
            }
            recyclerView.setAdapter(null);
            // Clearing attach-state listeners along with the old adapter keeps listeners from an
            // earlier list from remaining on the RecyclerView.
            recyclerView.clearOnChildAttachStateChangeListeners();

            AdapterSearchInstitute adapter = new AdapterSearchInstitute(this, instiList, recyclerView);
            recyclerView.setAdapter(adapter);
            Utilities.resumeImageLoader();
            // Zero matches still show the list, now with no rows; the empty view is only for the
            // case with no loaded data.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }


    }

    private void validateSearchText() {
        getInstitute(edit_search.getText().toString().toLowerCase());

        // Hide keyboard after searching
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        // The cancel label's current text serves as the toggle state: "cancel" hides the field and
        // keyboard, and any other text shows them again.
        switch (view.getId()) {

            case R.id.text_cancel:
                TextView T_cancel = findViewById(R.id.text_cancel);
                if (T_cancel.getText().toString().equals(getString(R.string.cancel))) {
                    hide_keyboard_from(this, edit_search);
                    edit_search.setVisibility(View.INVISIBLE);
                    T_cancel.setText(getString(R.string.hint_search));
                } else {
                    edit_search.setVisibility(View.VISIBLE);
                    show_keyboard_from(this);
                    T_cancel.setText(getString(R.string.cancel));
                }
                break;

            case R.id.img_search:
                // The search icon closes this screen rather than running a search.
                hide_keyboard_from(this, edit_search);
                finish();
                break;

        }
    }

    public void hide_keyboard_from(Context c, View view) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void show_keyboard_from(Context c) {
        edit_search.requestFocus();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the soft keyboard open after the field takes focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the screen closing before the query returns, while the dialog is still showing.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

}
