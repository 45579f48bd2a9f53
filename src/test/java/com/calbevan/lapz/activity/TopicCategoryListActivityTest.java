/*
 * Exercises the screen that lists either a topic's categories or a category's modules, chosen by
 * the isTopicOrCategory extra. Test data is created through ParseRest and Browse.project. Each
 * image is a solid colour, so Browse.centerColor can confirm the row's image actually loaded, and
 * NATIVE graphics mode supplies real pixel values for that. Rows are read through Browse.item and
 * the name text view. The tests wait with until because loads and searches answer asynchronously.
 */
package com.calbevan.lapz.activity;

import static com.calbevan.lapz.Browse.centerColor;
import static com.calbevan.lapz.Browse.item;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.Browse;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicCategoryListActivityTest extends BackendTest {
    /**
     * Opaque ARGB fills, compared against the pixels read back from row images.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

    @Test
    public void topicListsFiltersItsCategoriesAndOpensOnesModules() throws Exception {
        String topic = unique("topic ");
        String topicId = ParseRest.create("Topics", new JSONObject().put("topic_name", topic).put("orderBy", 1));
        String tendons = unique("tendons"), bones = unique("bones");
        ParseRest.create("Category", new JSONObject().put("categoryName", tendons).put("orderBy", 1)
                .put("categoryImage", ParseRest.image(GREEN)).put("topicsid", ParseRest.pointer("Topics", topicId)));
        ParseRest.create("Category", new JSONObject().put("categoryName", bones).put("orderBy", 2)
                .put("categoryImage", ParseRest.image(RED)).put("topicsid", ParseRest.pointer("Topics", topicId)));
        String module = unique("flexor repair ");
        // The module's comma-separated category field names the tendons category, so only the
        // tendons row leads to it.
        Browse.project(module, RED, new JSONObject().put("category", "hand, " + tendons));

        TopicCategoryListActivity screen = launch(new Intent().putExtra("isTopicOrCategory", "Topics").putExtra("exploreTopicName", topic));
        RecyclerView list = screen.findViewById(R.id.topic_cat_recycler);
        // Waiting for row 1's view means both rows are bound, not just counted.
        until(() -> item(list, 1) != null);
        // Rows follow orderBy: tendons (1) comes before bones (2).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(tendons, name(list, 0));
        assertEquals(bones, name(list, 1));
        until(() -> centerColor(item(list, 0).findViewById(R.id.topic_cat_adapter_image)) == GREEN);

        EditText search = screen.findViewById(R.id.edit_search);
        // The upper-case text still matches "bones", so the filter ignores case.
        search.setText("BONES");
        until(() -> list.getAdapter().getItemCount() == 1 && item(list, 0) != null);
        assertEquals(bones, name(list, 0));
        View empty = screen.findViewById(R.id.topic_cat_no_data);
        search.setText("no such category");
        // A search with no match empties the list and shows the no-data view. Clearing the search
        // brings both rows back and hides that view again.
        until(() -> empty.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 0);
        search.setText("");
        until(() -> list.getAdapter().getItemCount() == 2 && item(list, 0) != null);
        assertEquals(View.GONE, empty.getVisibility());

        // a category tap lists its modules on the same screen, also while a search typed just
        // before it is still answering
        search.setText("BONES");
        // The click lands before the search has filtered the list, so row 0 is still the tendons
        // category. The screen must then list that category's single module, not the search
        // result.
        item(list, 0).performClick();
        until(() -> list.getAdapter().getItemCount() == 1 && item(list, 0) != null && module.equals(name(list, 0)));
        until(() -> centerColor(item(list, 0).findViewById(R.id.topic_cat_adapter_image)) == RED);
        // Fifty rounds of 20 ms looper time and 40 ms sleep, about 3 seconds, let the pending
        // search answer. The module must still be shown afterwards.
        for (int i = 0; i < 50; i++) {
            idle(20);
            Thread.sleep(40);
        }
        assertEquals(module, name(list, 0));
    }

    @Test
    public void categoryListsFiltersItsModulesAndOpensOne() throws Exception {
        String category = unique("wrist");
        String alpha = unique("Alpha wrist "), beta = unique("Beta wrist ");
        Browse.project(alpha, RED, new JSONObject().put("category", "hand, " + category));
        // The beta module lists the category first and the alpha module lists it last, while the
        // third module is in another category. So exactly two modules match.
        Browse.project(beta, GREEN, new JSONObject().put("category", category + ", arm"));
        Browse.project(unique("other "), RED, new JSONObject().put("category", "knee"));

        TopicCategoryListActivity screen = launch(new Intent().putExtra("isTopicOrCategory", "Category")
                .putExtra("exploreCategoryName", category).putExtra("exploreTopicName", "hand"));
        RecyclerView list = screen.findViewById(R.id.topic_cat_recycler);
        // The adapter is checked for null first, so the wait does not assume it is set before the
        // modules load.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && item(list, 1) != null);

        ((EditText) screen.findViewById(R.id.edit_search)).setText("beta");
        until(() -> list.getAdapter().getItemCount() == 1 && item(list, 0) != null && beta.equals(name(list, 0)));
        until(() -> centerColor(item(list, 0).findViewById(R.id.topic_cat_adapter_image)) == GREEN);

        item(list, 0).performClick();
        Browse.assertOpened(screen, beta);
    }

    /**
     * Copies the caller's extras into an explicit intent for this screen, so tests only supply the
     * extras.
     */
    private TopicCategoryListActivity launch(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicCategoryListActivity.class).putExtras(extras);
        return Robolectric.buildActivity(TopicCategoryListActivity.class, intent).setup().get();
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.topic_cat_adapter_name)).getText().toString();
    }
}
