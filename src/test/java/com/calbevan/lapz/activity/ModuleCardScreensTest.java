/*
 * Robolectric tests for the module cards that AdapterLapzDefault binds, on the featured-modules
 * list and on the single-module screen, run against a live Parse backend. Each test seeds users
 * and Project rows through ParseRest and builds an activity. It then polls with until/idle until
 * the asynchronously loaded RecyclerView rows exist, clicks parts of a card, and checks both the
 * card's views and the rows written on the server. A reader's id kept in readerId lets the @After
 * hook delete the favourites and flags that reader made through the UI.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.adapter.AdapterLapzDefault;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseQuery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The module cards of AdapterLapzDefault on the featured list and on the single-module screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleCardScreensTest extends DashboardTest {
    /**
     * JUnit makes a fresh instance for each test, so this is null unless the running test signed a
     * reader in.
     */
    private String readerId;

    /**
     * Deletes by the reader's pointer rather than by row id, because rows created by clicks on the
     * cards are never seen by the test itself.
     */
    @After
    public void removeFavourites() throws Exception {
        // Tests that never sign in leave readerId null, so there is nothing of theirs to remove.
        if (readerId != null) {
            ParseRest.deleteWhere("FavoriteProjects", new JSONObject().put("forUser", ParseRest.pointer("_User", readerId)));
            ParseRest.deleteWhere("FlaggedProjects", new JSONObject().put("byUser", ParseRest.pointer("_User", readerId)));
        }
    }

    /** Waits until the card at position has both images in its flipper. */
    private static View card(RecyclerView list, int position) throws InterruptedException {
        // Scrolling makes the list lay out a view for that position; the null check inside the
        // loop covers polls made before that row exists.
        list.scrollToPosition(position);
        until(() -> {
            idle(20);
            View card = row(list, position);
            // Two flipper children means both of the card's images have been added, so later
            // checks of "1/2" and of next/previous see a complete card.
            return card != null && ((ViewFlipper) card.findViewById(R.id.view_flipper)).getChildCount() == 2;
        });
        // Looked up again after the wait, because the polling lambda can only return a boolean.
        return row(list, position);
    }

    private static DashBoardForSearchModule openModule(String name) {
        // The projectName extra chooses which module the screen queries for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashBoardForSearchModule.class).putExtra("projectName", name);
        return Robolectric.buildActivity(DashBoardForSearchModule.class, intent).setup().get();
    }

    @Test
    public void featuredListShowsFeaturedModulesNewestFirstAsWorkingCards() throws Exception {
        String creator = unique("creator");
        String creatorId = ParseRest.create("_User", new JSONObject().put("username", creator).put("password", PASSWORD)
                .put("profilePicture", ParseRest.image(Color.GREEN)));
        readerId = signIn(unique("reader")).getObjectId();
        // Publishing 20000 days ahead puts these rows after the dates of any other data. The
        // one-day steps fix their order: older at future, newer at future + DAY, plain at future +
        // 2 * DAY.
        long future = System.currentTimeMillis() + 20000 * DAY;
        String older = unique("Older"), newer = unique("Newer"), plain = unique("Plain");
        save(project(older, creatorId).put("isFeatured", true).put("timePublished", date(future)));
        String newerId = save(project(newer, creatorId).put("isFeatured", true).put("timePublished", date(future + DAY)));
        // Plain is the newest of the three but not featured, so its absence from the list shows
        // that the featured filter is applied, not just an order or a cutoff.
        save(project(plain, creatorId).put("isFeatured", false).put("timePublished", date(future + 2 * DAY)));

        SearchFeaturedModulesActivity activity = Robolectric.buildActivity(SearchFeaturedModulesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_feed);
        // The adapter is only set once the query has returned.
        until(() -> list.getAdapter() != null);
        // The adapter's own list, read again below to wait for the project's descriptions.
        List<ParseProject> shown = ((AdapterLapzDefault) list.getAdapter()).list;
        List<String> names = new ArrayList<>();
        for (ParseProject p : shown) {
            names.add(p.getProjectName());
        }
        int position = names.indexOf(newer);
        // The whole name list is the failure message; newer must come before older for
        // newest-first order.
        assertTrue(names.toString(), position >= 0 && position < names.indexOf(older));
        assertFalse(names.contains(plain));

        View card = card(list, position);
        assertEquals(creator, text(card, R.id.text_user_name));
        assertEquals(newer, text(card, R.id.text_project_name));
        // The card prefixes the stored author with "By: "; the seeded author is "Dr " followed by
        // the project name.
        assertEquals("By: Dr " + newer, text(card, R.id.text_author_name));
        assertEquals("1/2", text(card, R.id.image_count));
        // The hand icon stays hidden on the featured list; on the single-module screen it becomes
        // visible after loading.
        assertEquals(View.GONE, card.findViewById(R.id.hand_iv).getVisibility());
        // The desc_text checks below depend on the descriptions having been fetched, so the test
        // waits for them and for the avatar image.
        until(() -> loaded(card.findViewById(R.id.image_avatar)) && shown.get(position).getDescriptionList() != null);

        card.findViewById(R.id.next_button).performClick();
        // Gives the looper time to run the flip and its text updates before anything is read.
        idle(400);
        assertEquals("2/2", text(card, R.id.image_count));
        assertEquals(1, ((ViewFlipper) card.findViewById(R.id.view_flipper)).getDisplayedChild());
        // The description follows the displayed child: child 1 shows "note 1".
        assertEquals("note 1 of " + newer, text(card, R.id.desc_text));
        card.findViewById(R.id.previous_button).performClick();
        idle(400);
        assertEquals("note 0 of " + newer, text(card, R.id.desc_text));
        SeekBar seekBar = card.findViewById(R.id.seek_bar);
        // With a maximum of 200 and two images, a progress of 200 is the far end and selects the
        // second image, shown as "2/2".
        assertEquals(200, seekBar.getMax());
        seekBar.setProgress(200);
        assertEquals("2/2", text(card, R.id.image_count));

        ImageView favourite = card.findViewById(R.id.image_favourite);
        favourite.performClick();
        // The icon changes at once on click; the server row is written later, so it is checked
        // separately by polling.
        assertEquals(R.drawable.ic_favorite_yes, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        JSONObject mine = new JSONObject().put("forUser", ParseRest.pointer("_User", readerId))
                .put("favoriteProject", ParseRest.pointer("Project", newerId));
        // Exactly one row, so a duplicate save would fail here.
        until(() -> count("FavoriteProjects", mine) == 1);
        card.findViewById(R.id.image_more).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().size() > 0);

        activity.findViewById(R.id.text_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void featuredListThatFailsToLoadShowsTheErrorWithoutTheLoadingDialog() throws Exception {
        readerId = signIn(unique("reader")).getObjectId();
        // Deleting the reader's sessions makes the client's session token invalid, so the featured
        // query fails.
        ParseRest.deleteWhere("_Session", new JSONObject().put("user", ParseRest.pointer("_User", readerId)));
        Robolectric.buildActivity(SearchFeaturedModulesActivity.class).setup();
        // Captured right after setup, while the screen is still loading, so the same dialog can be
        // checked once the error has appeared.
        Dialog loading = ShadowDialog.getLatestDialog();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(loading.isShowing());
    }

    @Test
    public void singleModuleCardReloadsOnCompleteBroadcast() throws Exception {
        readerId = signIn(unique("reader")).getObjectId();
        String name = unique("Module");
        // The reader both creates the module and views it.
        String id = save(project(name, readerId));

        DashBoardForSearchModule activity = openModule(name);
        RecyclerView list = activity.findViewById(R.id.list_feed);
        View card = card(list, 0);
        assertEquals(name, text(card, R.id.text_project_name));
        until(() -> {
            idle(20);
            return card.findViewById(R.id.hand_iv).getVisibility() == View.VISIBLE;
        });

        // Changes the author on the server directly, behind the app's back, so only a reload can
        // show the new value.
        ParseRest.call("PUT", "parse/classes/Project/" + id, new JSONObject().put("aurthor", "Dr Changed").toString(), "application/json");
        Utilities.sendBroadcast(activity, "profile");
        idle(100);
        // A "profile" broadcast is expected not to reload the card, so the old author is still
        // shown.
        assertEquals("By: Dr " + name, text(row(list, 0), R.id.text_author_name));
        // A "complete" broadcast does reload the card, and the list row then shows the changed
        // author.
        Utilities.sendBroadcast(activity, "complete");
        until(() -> {
            idle(20);
            View reloaded = row(list, 0);
            return reloaded != null && text(reloaded, R.id.text_author_name).equals("By: Dr Changed");
        });
    }

    /** A card rebound (as on recycling) to a nameless module while its first image loads, then to a third module. */
    @Test
    @Config(qualifiers = "h700dp-xxhdpi")
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reboundCardShowsOnlyTheModuleItNowHolds() throws Exception {
        // The card is bound to the first module, then rebound in place to b and then to c, as a
        // recycled view holder would be.
        readerId = signIn(unique("reader")).getObjectId();
        String name = unique("Module"), third = unique("Third");
        save(project(name, readerId));
        JSONObject nameless = project(unique("Nameless"), readerId);
        // Without projectName and aurthor, the rebind must clear the name and author views rather
        // than keep the old module's text.
        nameless.remove("projectName");
        nameless.remove("aurthor");
        // Three images against the third module's two: whichever first image loads first, one
        // left over from this module would show in the flipper's count.
        nameless.getJSONArray("tempImages").put(ParseRest.image(Color.GREEN));
        // Fetched as ParseProject objects with createdBy included, in the form the adapter's list
        // holds.
        ParseProject b = ParseQuery.getQuery(ParseProject.class).include("createdBy").get(ParseRest.create("Project", nameless));
        ParseProject c = ParseQuery.getQuery(ParseProject.class).include("createdBy").get(ParseRest.create("Project", project(third, readerId)));
        RecyclerView list = openModule(name).findViewById(R.id.list_feed);
        View card = card(list, 0);
        // Recorded so the test can check that rebinding keeps the flipper container's height.
        int height = card.findViewById(R.id.flipper_container).getLayoutParams().height;
        ImageView favourite = card.findViewById(R.id.image_favourite);
        // Favourites the first module, so the icon shows "yes" before the first rebind.
        favourite.performClick();
        AdapterLapzDefault adapter = (AdapterLapzDefault) list.getAdapter();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ViewFlipper flipper = card.findViewById(R.id.view_flipper);

        // Replaces the list entry and rebinds the same holder; the raw cast lets the base holder
        // type be passed to onBindViewHolder.
        adapter.list.set(0, b);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 0);
        // Kept so the test can wait for b's first image to finish loading even after the card
        // holds c.
        ImageView firstOfB = (ImageView) flipper.getChildAt(0);
        assertEquals(R.drawable.ic_favorite_no, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        // A module with no name shows empty text.
        assertEquals("", text(card, R.id.text_project_name));
        // This click favourites b, the module the card holds at this point, which is checked on
        // the server below.
        favourite.performClick();
        adapter.list.set(0, c);
        ((RecyclerView.Adapter) adapter).onBindViewHolder(holder, 0);
        ImageView firstOfC = (ImageView) flipper.getChildAt(0);
        assertEquals(R.drawable.ic_favorite_no, shadowOf(favourite.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, card.findViewById(R.id.text_author_name).getVisibility());
        assertEquals("By: Dr " + third, text(card, R.id.text_author_name));
        // The container height stays the same across both rebinds.
        assertEquals(height, card.findViewById(R.id.flipper_container).getLayoutParams().height);
        JSONObject favouriteOfB = new JSONObject().put("favoriteProject", ParseRest.pointer("Project", b.getObjectId()));
        until(() -> count("FavoriteProjects", favouriteOfB) == 1);
        // Waits until the late image loads for both b and c have landed in their views.
        until(() -> firstOfB.getDrawable() != null && firstOfC.getDrawable() != null && flipper.getChildCount() >= 2);
        idle(100);
        // Only c's two images remain, so none of b's three images leaked into the rebound card.
        assertEquals(2, flipper.getChildCount());
    }

    @Test
    public void flaggingTheSingleModuleCardStoresTheFlagAndRemovesTheCard() throws Exception {
        readerId = signIn(unique("reader")).getObjectId();
        String name = unique("Module");
        String id = save(project(name, readerId));
        RecyclerView list = openModule(name).findViewById(R.id.list_feed);
        card(list, 0).findViewById(R.id.image_more).performClick();
        // Opens the overflow menu and chooses the flag entry through the shared helper.
        ModuleActivityTest.choose("flag");

        // Once flagged, the card is removed and the adapter is empty.
        until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(1, count("FlaggedProjects", new JSONObject().put("byUser", ParseRest.pointer("_User", readerId))
                .put("flaggedProject", ParseRest.pointer("Project", id))));
    }

    @Test
    public void singleModuleScreenWithUnknownNameOrExpiredSession() throws Exception {
        readerId = signIn(unique("reader")).getObjectId();
        DashBoardForSearchModule unknown = openModule(unique("missing"));
        // A name that matches no project ends in the no_modules toast.
        until(() -> unknown.getString(R.string.no_modules).equals(ShadowToast.getTextOfLatestToast()));

        // With the reader's sessions gone, the screen is expected to finish and open
        // LoginActivity.
        ParseRest.deleteWhere("_Session", new JSONObject().put("user", ParseRest.pointer("_User", readerId)));
        DashBoardForSearchModule expired = openModule(unique("Module"));
        until(expired::isFinishing);
        opened(expired, LoginActivity.class);
    }
}
