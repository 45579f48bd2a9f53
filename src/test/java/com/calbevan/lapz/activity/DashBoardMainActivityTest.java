/*
 * Tests the dashboard list, its first-launch routing and the options screen. The main test seeds
 * three projects whose names carry a per-test tag: a fresh published one, a ten-day-old published
 * one findable only through its keywords, and an unpublished one whose searchString would match.
 * Typing into the search box then checks case-insensitive, multi-word filtering, the empty view,
 * opening a module, and which opened modules are recorded as viewed. The other two tests check
 * that a first launch opens only the login screen and that each options row opens its screen.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * Native graphics make the seeded images real PNGs the screen can decode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashBoardMainActivityTest extends DashboardTest {

    @Test
    public void listsPublishedModulesFiltersThemAndRecordsNewOnesAsViewed() throws Exception {
        // Every query below includes this tag, so rows left by other runs never enter the results.
        String tag = unique("t");
        String userId = signIn(unique("reader")).getObjectId();
        String fresh = "Alpha" + tag, old = "Beta" + tag;
        String freshId = save(project(fresh, userId));
        // Its searchString "beta" lacks the tag, so it can match only through searchKeywords; its
        // creation date lies ten DAYs, 864,000,000 ms, in the past.
        String oldId = save(project(old, userId).put("searchString", "beta").put("searchKeywords", "cardio" + tag)
                .put("projectCreationDate", date(System.currentTimeMillis() - 10 * DAY)));
        // Unpublished, yet its searchString contains "alpha" plus the tag; the single-row result
        // at the next search shows unpublished projects are left out.
        save(project("Gamma" + tag, userId).put("publicPublished", false).put("searchString", "alpha" + tag + " gamma"));
        Context app = RuntimeEnvironment.getApplication();
        // Without it the activity would route to LoginActivity, as firstLaunchOpensLoginOnly
        // shows.
        previouslyStarted();

        DashBoardMainActivity activity = Robolectric.buildActivity(DashBoardMainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_feed);
        EditText search = activity.findViewById(R.id.edit_search);
        View empty = activity.findViewById(R.id.empty_view);
        until(() -> list.getAdapter() != null);

        // The upper-case query still finds the lower-case searchString, so matching ignores case.
        search.setText("ALPHA" + tag);
        assertEquals(List.of(fresh), rows(list, R.id.text_module_name));
        // Each word matches a different project, one by name and one by keyword, and the list
        // holds both in this order.
        search.setText("alpha" + tag + " cardio" + tag);
        assertEquals(Arrays.asList(fresh, old), rows(list, R.id.text_module_name));
        search.setText("none" + tag);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        search.setText("cardio" + tag);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Called for its 50 ms idle, so the filtered rows are laid out before getChildAt(0) is
        // clicked.
        rows(list, R.id.text_module_name);
        list.getChildAt(0).performClick();
        assertEquals(old, opened(activity, ModuleActivity.class).getStringExtra("projectName"));
        search.setText("alpha" + tag);
        rows(list, R.id.text_module_name);
        list.getChildAt(0).performClick();
        assertEquals(fresh, opened(activity, ModuleActivity.class).getStringExtra("projectName"));
        SharedPreferences viewed = app.getSharedPreferences("newModuleStorage", Context.MODE_PRIVATE);
        // Opening the fresh module adds its id to the stored viewed list; the ten-day-old one,
        // opened too, is not added.
        until(() -> viewed.getString("newModulesList", "").contains(freshId));
        assertFalse("an old module is not recorded", viewed.getString("newModulesList", "").contains(oldId));

        activity.findViewById(R.id.image_favourite).performClick();
        opened(activity, FavouriteModulesActivity.class);
        activity.findViewById(R.id.menu).performClick();
        opened(activity, SearchMainActivity.class);
    }

    @Test
    public void firstLaunchOpensLoginOnly() {
        // The previously-started flag is not set here.
        DashBoardMainActivity activity = Robolectric.buildActivity(DashBoardMainActivity.class).setup().get();
        opened(activity, LoginActivity.class);
        // getNextStartedActivity removes the intent it returns, so null on this second call means
        // LoginActivity was the only start.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The profile row leaves the options screen open, while the say-hello row finishes it.
     */
    @Test
    public void optionRowsOpenTheirScreens() throws Exception {
        SearchMainActivity options = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        options.findViewById(R.id.rel_featured).performClick();
        opened(options, SearchFeaturedModulesActivity.class);
        options.findViewById(R.id.rel_institutions).performClick();
        opened(options, SearchInstituteActivity.class);
        options.findViewById(R.id.rel_more).performClick();
        opened(options, DashBoardMyProfileActivity.class);
        assertFalse(options.isFinishing());
        options.findViewById(R.id.rel_say_hello).performClick();
        opened(options, SayHelloActivity.class);
        assertTrue("the options screen closes before the chat opens", options.isFinishing());
    }
}
