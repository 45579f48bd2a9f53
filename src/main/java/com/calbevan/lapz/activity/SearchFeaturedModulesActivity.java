/*
 * Lists featured projects. On start it shows a progress dialog and calls the Parse cloud function
 * newGetProjectsAndMedia with fixed query parameters. For a non-empty answer it sets an adapter
 * over the projects at once and, for each project, starts a separate background query for its file
 * descriptions, which are attached to the project when they arrive. An invalid session in any of
 * those queries opens the login screen and finishes this one. The action bar is hidden, and the
 * back text finishes the screen.
 */
package com.calbevan.lapz.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterLapzDefault;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFeaturedModulesActivity extends BaseActivity implements View.OnClickListener
{

    private RecyclerView recyclerView;
    /**
     * The only progress dialog: cancelled in the cloud callback and dismissed in onDestroy if it
     * is still showing.
     */
    private ProgressDialog dialog;
    private ImageView img_search;
    private EditText edit_search;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.sendTracker("Featured Modules");

        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_search_featured_modules, null, false);
        setContentView(rootView);
        Utilities.overrideFonts(this, rootView, "MuseoSans_500.otf");

        //Remove Action bar
        if (getSupportActionBar() != null)
        {
            // With the action bar hidden, the text_back view and the system back key are the ways
            // to leave.
            getSupportActionBar().hide();
        }
        initializeScreen();
    }

    private void initializeScreen()
    {
        recyclerView = findViewById(R.id.list_feed);
        ((TextView)findViewById(R.id.text_header)).setText(getString(R.string.text_header_featured));

        findViewById(R.id.text_back).setOnClickListener(this);

        // Tells the RecyclerView that its own size does not change with the adapter's contents.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Shown before the request starts and cancelled as soon as the request answers, with
        // projects, none or an error.
        dialog = ProgressDialog.show(this, "Loading", "Please Wait!");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        getProjectList();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    private void getProjectList()
    {
        // Removes the old adapter and attach listeners before loading, so the list stays empty
        // until the answer arrives.
        recyclerView.setAdapter(null);
        recyclerView.clearOnChildAttachStateChangeListeners();
        final Map<String, Object> params = new HashMap<String, Object>();
        // These entries are passed as-is to the cloud function; queryLimit caps the number of
        // projects at the app's pagination constant.
        params.put("getFeaturedProjectsKey", "isFeatured");
        params.put("equalToKey", "searchFeaturedProjects");
        params.put("descendingKey", "timePublished");
        params.put("include", "createdBy");
        params.put("queryLimit", Constants.LAPZ_PAGINATION_MAX_RESULT_COUNT);

        ParseCloud.callFunctionInBackground("newGetProjectsAndMedia", params, new FunctionCallback<List<ParseProject>>()
        {
            @Override
            public void done(final List<ParseProject> parseProjects, ParseException e)
            {
                // Cancelled before any branch, so the dialog closes on success, on an empty answer
                // and on an error alike.
                dialog.cancel();
                if (e == null)
                {
                    // A null or empty answer leaves the list empty and shows no message.
                    if (parseProjects != null && parseProjects.size() > 0)
                    {
                        for (final ParseProject parseProject : parseProjects)
                        {
                            // One query per project, matched on name and version, sorted by
                            // fileIndex, capped at 1000 rows and fetching only two keys.
                            ParseQuery<ParseObject> objectParseQuery = ParseQuery.getQuery("FileMetaDataForProcedures");
                            objectParseQuery.whereEqualTo("procedureName", parseProject.getProjectName());
                            objectParseQuery.whereEqualTo("version", parseProject.get("version"));
                            objectParseQuery.addAscendingOrder("fileIndex");
                            objectParseQuery.setLimit(1000);
                            objectParseQuery.selectKeys(Arrays.asList("description", "procedureName"));
                            objectParseQuery.findInBackground(new FindCallback<ParseObject>()
                            {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e) {
                                    if (e == null && objects != null && objects.size() > 0) {
                                        // These answers can arrive after the adapter below is set,
                                        // so descriptions are added to projects that are already
                                        // in the list.
                                        parseProject.setDescriptionList(objects);
                                    } else if (e != null) {
                                        // invalid session: send the user back to login
                                        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                                            Intent intent = new Intent(SearchFeaturedModulesActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                }
                            });
                        }

                        AdapterLapzDefault adapterLapzDefault
                                = new AdapterLapzDefault(SearchFeaturedModulesActivity.this, parseProjects, recyclerView, true, false);
                        recyclerView.setAdapter(adapterLapzDefault);
                        Utilities.resumeImageLoader();
                    }
                } else
                {
                    // A failed cloud call shows the error text.
                    Toast.makeText(SearchFeaturedModulesActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();

                }
            }
        });
    }

    /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
    public void onClick(View clickView)
    {
        // Only text_back is handled; any other view id does nothing.
        switch (clickView.getId())
        {
            case R.id.text_back:
                finish();
                break;

            default:
                break;
        }
    }
}
