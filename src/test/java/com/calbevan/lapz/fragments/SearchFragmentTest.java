/*
 * Exercises the search page of HomeActivity against a live backend. Projects are seeded through
 * Browse.project or ParseRest, then tab 1 is opened. The page's six popular-project slots are
 * fixed views, reached through the parallel TITLES and IMAGES arrays; slot maps a shown title to
 * its index so the matching image can be clicked. Typed searches are stepped with idle to pin down
 * when the delayed query fires and to show that emptying the box in time cancels it.
 */
package com.calbevan.lapz.fragments;

import static com.calbevan.lapz.Browse.assertOpened;
import static com.calbevan.lapz.Browse.centerColor;
import static com.calbevan.lapz.Browse.item;
import static com.calbevan.lapz.Browse.openTab;
import static com.calbevan.lapz.Browse.page;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.Browse;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchFragmentTest extends BackendTest {
    /**
     * Entry i of TITLES and entry i of IMAGES belong to the same slot; slot returns an index valid
     * for both.
     */
    private static final int[] TITLES = {R.id.search_new_ps_title1, R.id.search_new_ps_title2, R.id.search_new_ps_title3,
            R.id.search_new_ps_title4, R.id.search_new_ps_title5, R.id.search_new_ps_title6};
    private static final int[] IMAGES = {R.id.search_new_ps_img1, R.id.search_new_ps_img2, R.id.search_new_ps_img3,
            R.id.search_new_ps_img4, R.id.search_new_ps_img5, R.id.search_new_ps_img6};
    private static final int GREEN = 0xFF00FF00;

    @Test
    public void popularProjectsShowNameAndThumbnailAndOpen() throws Exception {
        String popular = unique("popular "), other = unique("not popular ");
        // The project with isMostPopular 0 must reach a slot and the one with 1 must not, so 0 is
        // the value this page shows as popular.
        Browse.project(popular, GREEN, new JSONObject().put("isMostPopular", 0));
        Browse.project(other, GREEN, new JSONObject().put("isMostPopular", 1));
        HomeActivity home = openTab(1);
        View page = page(home, SearchFragment.class);

        // Slots fill asynchronously, so the title is polled for before its index is read.
        until(() -> slot(page, popular) >= 0);
        int slot = slot(page, popular);
        assertEquals(-1, slot(page, other));
        ImageView image = page.findViewById(IMAGES[slot]);
        until(() -> centerColor(image) == GREEN);
        image.performClick();
        assertOpened(home, popular);
    }

    @Test
    public void popularProjectsWithOneOrNoImageShowTheirNames() throws Exception {
        String one = unique("one image "), none = unique("no image ");
        // Built directly instead of through Browse.project, so one project has a single image and
        // the other none; both names must still reach a slot.
        ParseRest.create("Project", new JSONObject().put("projectName", one).put("isMostPopular", 0)
                .put("tempImages", new JSONArray().put(ParseRest.image(GREEN))));
        ParseRest.create("Project", new JSONObject().put("projectName", none).put("isMostPopular", 0));
        View page = page(openTab(1), SearchFragment.class);
        until(() -> slot(page, one) >= 0 && slot(page, none) >= 0);
    }

    @Test
    public void typingThreeCharactersSearchesAfterPauseAndCrossClears() throws Exception {
        String token = unique("zq"), name = unique("Knee Arthroscopy ");
        Browse.project(name, GREEN, new JSONObject().put("searchString", "knee arthroscopy " + token));
        HomeActivity home = openTab(1);
        View page = page(home, SearchFragment.class);
        EditText search = page.findViewById(R.id.edit_search);
        RecyclerView results = page.findViewById(R.id.search_new_search_list);

        search.setText("zq"); // under three characters: no search
        // idle(1500) runs well past the search delay, so a still-hidden list shows that two
        // characters start no query.
        idle(1500);
        assertEquals(View.GONE, results.getVisibility());

        // Padded and upper-cased, yet expected to match the lower-case searchString.
        search.setText(" " + token.toUpperCase() + " ");
        // The list is still hidden after idle(900) and the query has gone out after another
        // idle(200), which places the delay between 900 and 1100 ms.
        idle(900);
        assertEquals(View.GONE, results.getVisibility());
        idle(200);
        until(() -> results.getVisibility() == View.VISIBLE && item(results, 0) != null);
        // The token appears in no other project's searchString, so exactly one result is expected.
        assertEquals(1, results.getAdapter().getItemCount());
        View row = item(results, 0);
        assertEquals(name, ((TextView) row.findViewById(R.id.topic_cat_adapter_name)).getText().toString());
        until(() -> centerColor(row.findViewById(R.id.topic_cat_adapter_image)) == GREEN);
        row.performClick();
        assertOpened(home, name);

        // the cross at the right end of the box clears the text and the list
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP two pixels inside the box's right edge lands on the cross; down time and
        // event time are both the current uptime.
        search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, search.getRight() - 2, 10, 0));
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void clearingTheBoxWithinASecondCancelsTheSearch() throws Exception {
        String token = unique("zq");
        Browse.project(unique("Hip "), GREEN, new JSONObject().put("searchString", "hip " + token));
        View page = page(openTab(1), SearchFragment.class);
        EditText search = page.findViewById(R.id.edit_search);
        search.setText(token);
        // 500 ms is under the search delay measured above, so the query has not gone out when the
        // box is emptied.
        idle(500);
        search.setText("");
        idle(1500);
        Thread.sleep(3000); // time for the query to answer, had it been sent
        idle(0);
        assertEquals(View.GONE, page.findViewById(R.id.search_new_search_list).getVisibility());
    }

    /**
     * Scans the six title views in order and returns -1 when no slot shows the title.
     */
    private static int slot(View page, String title) {
        for (int i = 0; i < TITLES.length; i++) {
            if (title.equals(((TextView) page.findViewById(TITLES[i])).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
