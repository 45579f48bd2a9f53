/*
 * Shows either the categories of one topic or the projects of one category from Parse, filtered by
 * a search field, and opens a project or drills into a category on tap. onCreate reads the
 * starting mode and name from the intent extras and runs the first fetch. The TextWatcher reruns a
 * fetch on each edit, and onTopicCategorySelected switches to category mode in place. INITIAL_CAT,
 * moduleName and INITIAL_TOPIC_NAME are the shared state that decides which query an edit runs.
 * Each background callback checks the field's current text before it replaces the adapter, so only
 * results for the latest search are shown.
 */
package com.calbevan.lapz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.TopicCategoryListAdapter;
import com.calbevan.lapz.customclasses.ParseTopicList;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class TopicCategoryListActivity extends BaseActivity implements TopicCategoryListAdapter.OnTopicCategoryListAdapterListener {

    TextView mTitle;
    EditText mSearchField;
    /**
     * isTopicOrCategory keeps the mode read from the intent; moduleName is the topic or category
     * whose list is shown, and it changes when a category is picked.
     */
    String isTopicOrCategory, moduleName = "";

    private RelativeLayout mNoModule;
    private RecyclerView mListRecycler;
    /**
     * INITIAL_CAT is the current mode: it starts as the intent's value and becomes "category" once
     * a category is tapped, and both the TextWatcher and the callbacks branch on it.
     * INITIAL_TOPIC_NAME keeps the starting topic name so categories can be fetched again.
     */
    private String INITIAL_CAT = "";
    private String INITIAL_TOPIC_NAME = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_category_list);
        getSupportActionBar().hide();

        mTitle = findViewById(R.id.topic_cat_text_title);
        mSearchField = findViewById(R.id.edit_search);
        mNoModule = findViewById(R.id.topic_cat_no_data);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            isTopicOrCategory = intent.getExtras().getString("isTopicOrCategory");
            INITIAL_CAT = intent.getExtras().getString("isTopicOrCategory");
            // Any mode value other than "category" (case ignored) is handled as a topic; the mode
            // extra has to be present, since equalsIgnoreCase is called on it.
            if (isTopicOrCategory.equalsIgnoreCase("category")) {
                Log.d("TCLA", "Fetching category modules");
                moduleName = intent.getExtras().getString("exploreCategoryName");
                INITIAL_TOPIC_NAME = intent.getExtras().getString("exploreTopicName");
                // The search field is still empty here, so the first fetch lists every project of
                // the category.
                fetchCategoryModules(moduleName, mSearchField.getEditableText().toString());
            } else {
                Log.d("TCLA", "Fetching topic categories");
                moduleName = intent.getExtras().getString("exploreTopicName");
                INITIAL_TOPIC_NAME = intent.getExtras().getString("exploreTopicName");
                fetchCategoriesForTopic(moduleName, mSearchField.getEditableText().toString());
            }
            // This runs after the fetch call, so it replaces the full name the fetch wrote into
            // the title. Names of 25 or more characters are cut to 25 plus an ellipsis:
            // "Introduction to Environmental Science" shows as "introduction to environme...".
            // Later fetches write the full name again.
            mTitle.setText(moduleName.length() < 25 ? moduleName.toLowerCase() : moduleName.substring(0, 25).toLowerCase() + "...");
        } else {
            Log.d("TCLA", "No Topic or cat selected");
            Toast.makeText(this, "No Topic/Category selected", Toast.LENGTH_SHORT).show();
            // finish() only schedules the close, and onCreate carries on with the lines below.
            finish();
            overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
        }

        mListRecycler = findViewById(R.id.topic_cat_recycler);
        // The back button closes with the same exit animation as the no-extras path above.
        findViewById(R.id.topic_cat_button_back).setOnClickListener(view -> {
            Log.d("TCLA", "Back btn: " + INITIAL_CAT);
            finish();
            overridePendingTransition(R.anim.ltr, R.anim.ltr_exit);
        });

        initSearch();
    }

    private void initSearch() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new background query. Only a response for the text
                // now in the field replaces the adapter.
                Log.d("TCLA", "onTextChanged: " + INITIAL_CAT);
                // The term is trimmed because the callbacks compare it with the trimmed field
                // text, so an untrimmed term with a trailing space would never match and its
                // result would be dropped. This branch checks for "topics", so any other mode
                // value lists projects.
                if (s != null && s.length() > 0) {
                    if (INITIAL_CAT.equalsIgnoreCase("topics"))
                        fetchCategoriesForTopic(INITIAL_TOPIC_NAME, s.toString().trim());
                    else
                        fetchCategoryModules(moduleName, s.toString().trim());
                } else {
                    // The field is empty, either because the text was deleted or because the clear
                    // icon was tapped, so the unfiltered list is fetched. This branch checks for
                    // "category", so any other mode value lists the topic's categories.
                    if (INITIAL_CAT.equalsIgnoreCase("category"))
                        fetchCategoryModules(moduleName, mSearchField.getEditableText().toString());
                    else
                        fetchCategoriesForTopic(INITIAL_TOPIC_NAME, mSearchField.getEditableText().toString());
                    // Puts the untruncated name back in the title.
                    mTitle.setText(moduleName);
                }
            }

            @Override
            public void afterTextChanged(Editable searchText) {
                // The clear icon shows only while there is text, and the touch handler below
                // relies on it being set whenever the field is non-empty.
                if (searchText.toString().length() > 0)
                    mSearchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_cross, 0);
                else
                    mSearchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        };

        mSearchField.addTextChangedListener(textWatcher);
        mSearchField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("SearchFragment", "onTouch: Edit Text");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mSearchField.getText().toString().length() > 0) {
                        // Tap on the clear icon at the right end empties the field
                        if (event.getX() >= (mSearchField.getWidth() - mSearchField.getCompoundDrawables()[2].getBounds().width())) {
                            mSearchField.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, for cursor placement
                // and the keyboard.
                return false;
            }
        });
    }

    /**
     * This is the first of two chained queries: it finds the Topics row whose topic_name equals
     * the name and hands its objectId to getCategoriesForTopic. If no row matches or the query
     * fails, the callback does nothing and the list keeps its previous contents.
     */
    private void fetchCategoriesForTopic(String topicName, String searchTerm) {
        mTitle.setText(topicName);
        Log.d("TCLA", "fetchCategoriesForTopic: " + topicName);
        ParseQuery<ParseTopicList> topicsQuery = ParseQuery.getQuery("Topics");
        topicsQuery.whereEqualTo("topic_name", topicName);
        topicsQuery.getFirstInBackground(new GetCallback<ParseTopicList>() {
            @Override
            public void done(ParseTopicList topic, ParseException e) {
                if (topic != null) {
                    getCategoriesForTopic(topic.getObjectId(), searchTerm);
                }
            }
        });
    }

    private void getCategoriesForTopic(String topicId, String searchTerm) {
        ParseQuery<ParseObject> catQuery = ParseQuery.getQuery("Category");
        // Matches the topicsid pointer against a pointer built from the id alone, so the topic row
        // is not fetched again.
        catQuery.whereEqualTo("topicsid", ParseObject.createWithoutData("Topics", topicId));
        catQuery.orderByAscending("orderBy");
        catQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> catList, ParseException e) {
                // A response for earlier text, or one that arrives after a category was picked,
                // is stale.
                if (INITIAL_CAT.equalsIgnoreCase("category") || !searchTerm.equals(mSearchField.getText().toString().trim()))
                    return;
                if (e == null) {
                    // Filtering happens on the client: the server returns every category of the
                    // topic, and rows whose categoryName does not contain the term, case ignored,
                    // are removed.
                    if (searchTerm != null && searchTerm.length() > 0)
                        for (int i = 0; i < catList.size(); i++) {
                            if (!catList.get(i).get("categoryName").toString().toLowerCase().contains(searchTerm.toLowerCase())) {
                                catList.remove(i);
                                // Stepping i back after a removal re-checks the element that
                                // shifted into slot i. For [Art, Math, Music] with the term "m",
                                // Art is removed and Math, now at index 0, is still checked.
                                i--;
                            }
                        }

                    // The empty-state view is set on every result, so an earlier empty message
                    // does not stay on screen.
                    if (catList.size() == 0)
                        mNoModule.setVisibility(View.VISIBLE);
                    else
                        mNoModule.setVisibility(View.GONE);

                    Log.d("TopicCatListActivity", "Filtered list size: " + catList.size() + " for: " + searchTerm);

                    // A new adapter is built for each response. The activity is passed as both
                    // context and listener, so taps come back to onProjectSelected or
                    // onTopicCategorySelected. This call passes true where the project list passes
                    // false.
                    TopicCategoryListAdapter mTopicAdapter = new TopicCategoryListAdapter(catList, TopicCategoryListActivity.this, true, TopicCategoryListActivity.this);
                    mListRecycler.setLayoutManager(new LinearLayoutManager(TopicCategoryListActivity.this));
                    mListRecycler.setAdapter(mTopicAdapter);
                } else {
                    Toast.makeText(TopicCategoryListActivity.this, "No projects found for this category", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lists Project rows whose category field contains the name, then filters them by projectName
     * on the client the same way getCategoriesForTopic does. Its callback checks only the search
     * text, not the mode.
     */
    private void fetchCategoryModules(String categoryName, String searchTerm) {
        mTitle.setText(categoryName);
        ParseQuery<ParseObject> projectQuery = ParseQuery.getQuery("Project");
        // whereContains is a case-sensitive substring match, so "Art" also matches a category
        // value of "Martial Arts".
        projectQuery.whereContains("category", categoryName);
        projectQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> projectObjectList, ParseException e) {
                // A response for earlier text is stale.
                if (!searchTerm.equals(mSearchField.getText().toString().trim()))
                    return;
                if (e == null) {
                    Log.d("TCLA", "Category List size for \"" + categoryName + "\": " + projectObjectList.size());

                    // An empty term is contained in every name, so nothing is removed and the
                    // whole list is shown.
                    for (int i = 0; i < projectObjectList.size(); i++) {
                        if (!projectObjectList.get(i).getString("projectName").toLowerCase().contains(searchTerm.toLowerCase())) {
                            projectObjectList.remove(i);
                            i--;
                        }
                    }

                    if (projectObjectList.size() == 0)
                        mNoModule.setVisibility(View.VISIBLE);
                    else
                        mNoModule.setVisibility(View.GONE);

                    Log.d("TCLA", "Category List size filtered for \"" + searchTerm + "\": " + projectObjectList.size());

                    TopicCategoryListAdapter mTopicAdapter = new TopicCategoryListAdapter(projectObjectList, TopicCategoryListActivity.this, false, TopicCategoryListActivity.this);
                    mListRecycler.setLayoutManager(new LinearLayoutManager(TopicCategoryListActivity.this));
                    mListRecycler.setAdapter(mTopicAdapter);
                } else {
                    Toast.makeText(TopicCategoryListActivity.this, "No projects found for this category", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The name is passed under the "projectName" key, the same key AdapterSearchModule uses.
     */
    @Override
    public void onProjectSelected(String projectName) {
        Log.d("HomeActivity::166", "Opening project: " + projectName);
        Intent singleModuleIntent = new Intent(this, ModuleActivity.class);
        singleModuleIntent.putExtra("projectName", projectName);
        startActivity(singleModuleIntent);
        overridePendingTransition(R.anim.rtl, R.anim.rtl_exit);
    }

    @Override
    public void onTopicCategorySelected(String categoryName) {
        // The mode and the name have to change before the field is cleared, because clearing the
        // field can fire onTextChanged, which reads them to choose the module query. From now on,
        // late category responses are dropped by the mode check in getCategoriesForTopic.
        INITIAL_CAT = "category";
        moduleName = categoryName;
        mSearchField.getText().clear();
        fetchCategoryModules(categoryName, mSearchField.getEditableText().toString());
    }
}
