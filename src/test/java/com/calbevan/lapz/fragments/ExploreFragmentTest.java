/*
 * Drives the explore page of HomeActivity against a live backend. Each test seeds Slider, Topics
 * and Category rows through ParseRest, builds the activity with Robolectric and polls with until
 * until the lists are bound. It then reads the bound rows and the intents their clicks start.
 * Seeded orderBy values sit far below zero so the test's rows sort ahead of anything else in the
 * backend. The second test switches ViewPager pages while the explore queries are still pending,
 * then checks the fragment's handler for a queued message 0.
 */
package com.calbevan.lapz.fragments;

import static com.calbevan.lapz.Browse.centerColor;
import static com.calbevan.lapz.Browse.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.Browse;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.HomeActivity;
import com.calbevan.lapz.activity.TopicCategoryListActivity;
import com.calbevan.lapz.customclasses.CirclePagerIndicatorDecoration;
import com.calbevan.lapz.ParseRest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreFragmentTest extends BackendTest {
    /**
     * Opaque ARGB colours, one per seeded image, so centerColor can tell which image landed in
     * which view.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;

    @Test
    public void carouselInOrderOpensModuleAndTopicsOpenTheirLists() throws Exception {
        String first = unique("first module "), second = unique("second module ");
        // seeded against orderBy (ours the most negative, so first)
        ParseRest.create("Slider", new JSONObject().put("orderBy", -1000000001).put("sliderImage", ParseRest.image(BLUE))
                .put("moduleRef", ParseRest.pointer("Project", Browse.project(second, RED, new JSONObject()))));
        // This slider is created second but has orderBy -1000000002, below the other's
        // -1000000001, so ascending order puts it at carousel position 0. Both projects are built
        // with RED, but this slider's image is RED and the other's BLUE. The BLUE check on slide 2
        // therefore shows that the carousel draws the slider image, not the project's.
        ParseRest.create("Slider", new JSONObject().put("orderBy", -1000000002).put("sliderImage", ParseRest.image(RED))
                .put("moduleRef", ParseRest.pointer("Project", Browse.project(first, RED, new JSONObject()))));
        // Its orderBy -1000000001 sorts before the named topic's -1000000000, so finding the named
        // topic at row 0 shows the nameless one was left out.
        ParseRest.create("Topics", new JSONObject().put("orderBy", -1000000001)); // no name: dropped
        String topicName = unique("hAND sURGERY t");
        String topicId = ParseRest.create("Topics", new JSONObject().put("topic_name", topicName).put("orderBy", -1000000000));
        String catA = unique("tendons"), catB = unique("bones");
        // catB is created first with orderBy 2 and catA second with orderBy 1, so the expected
        // order catA, catB can only come from orderBy.
        ParseRest.create("Category", new JSONObject().put("categoryName", catB).put("orderBy", 2)
                .put("categoryImage", ParseRest.image(BLUE)).put("topicsid", ParseRest.pointer("Topics", topicId)));
        ParseRest.create("Category", new JSONObject().put("categoryName", catA).put("orderBy", 1)
                .put("categoryImage", ParseRest.image(GREEN)).put("topicsid", ParseRest.pointer("Topics", topicId)));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView carousel = home.findViewById(R.id.explore_layout_carousel);
        RecyclerView topics = home.findViewById(R.id.explore_recyler_topic);
        // Row contents and the loader are checked only once the topic list is visible and both
        // lists have a bound first row.
        until(() -> topics.getVisibility() == View.VISIBLE && item(carousel, 0) != null && item(topics, 0) != null);
        assertEquals(View.GONE, home.findViewById(R.id.loader).getVisibility());

        // carousel: our two sliders first, in orderBy order, with their images, titles and page dots
        assertTrue(carousel.getItemDecorationAt(0) instanceof CirclePagerIndicatorDecoration);
        View slide = item(carousel, 0);
        assertEquals(first, ((TextView) slide.findViewById(R.id.explore_carousel_title)).getText().toString());
        until(() -> centerColor(slide.findViewById(R.id.explore_carousel_image)) == RED);
        // A row that is not laid out is not returned by item, so slide 1 is scrolled into place
        // and polled for before it is read.
        carousel.scrollToPosition(1);
        until(() -> item(carousel, 1) != null);
        View slide2 = item(carousel, 1);
        assertEquals(second, ((TextView) slide2.findViewById(R.id.explore_carousel_title)).getText().toString());
        until(() -> centerColor(slide2.findViewById(R.id.explore_carousel_image)) == BLUE);
        slide2.findViewById(R.id.explore_carousel_container).performClick();
        Browse.assertOpened(home, second);

        // our topic row: title-cased name and its category tiles in orderBy order
        View row = item(topics, 0);
        TextView title = row.findViewById(R.id.topic_title);
        // The first 14 characters are the mixed-case prefix "hAND sURGERY t". The expected title
        // puts them in title case and keeps the rest of the generated name unchanged.
        assertEquals("Hand Surgery T" + topicName.substring(14), title.getText().toString());
        RecyclerView tiles = row.findViewById(R.id.topic_recycler_list);
        until(() -> item(tiles, 1) != null);
        assertEquals(catA, ((TextView) item(tiles, 0).findViewById(R.id.adapter_tc_cat_name)).getText().toString());
        assertEquals(GREEN, centerColor(item(tiles, 0).findViewById(R.id.adapter_tc_image)));
        assertEquals(catB, ((TextView) item(tiles, 1).findViewById(R.id.adapter_tc_cat_name)).getText().toString());

        // getNextStartedActivity consumes the intent it returns, so each check sees only the click
        // just before it. Title and see-all both ask for the whole topic; a tile asks for its own
        // category.
        title.performClick();
        assertTopicList(shadowOf(home).getNextStartedActivity(), "Topics", topicName, null);
        row.findViewById(R.id.topic_see_all).performClick();
        assertTopicList(shadowOf(home).getNextStartedActivity(), "Topics", topicName, null);
        item(tiles, 1).findViewById(R.id.adapter_tc_container).performClick();
        assertTopicList(shadowOf(home).getNextStartedActivity(), "Category", topicName, catB);
    }

    @Test
    public void leavingBeforeTheListsArriveLeavesNoAutoScrollRunning() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The fragment instance itself is fetched because the last check reads its handler field.
        ExploreFragment explore = (ExploreFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExploreFragment).findFirst().get();
        ViewPager pager = home.findViewById(R.id.home_layout_pager);
        pager.setCurrentItem(3, false); // the explore page stops
        pager.setCurrentItem(0, false); // and starts again with a new view that sends its queries
        // Captured after the restart, because this view's loader is the one the pending queries
        // will hide.
        View page = explore.getView();
        pager.setCurrentItem(3, false); // left before they answer
        until(() -> page.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertFalse(explore.handler.hasMessages(0)); // no scroll step posted
    }

    /**
     * getStringExtra returns null for an absent extra, so a null category asserts that no category
     * was sent.
     */
    private static void assertTopicList(Intent intent, String kind, String topic, String category) {
        assertEquals(TopicCategoryListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(kind, intent.getStringExtra("isTopicOrCategory"));
        assertEquals(topic, intent.getStringExtra("exploreTopicName"));
        assertEquals(category, intent.getStringExtra("exploreCategoryName"));
    }
}
