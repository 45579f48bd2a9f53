/*
 * Tests the institution search list, an institution's module list and the favourites list against
 * backend rows created per test. Names are made unique with a tag so rows from other runs stay
 * out. Most tests seed rows, wait for the adapter or its rows, type into the search box and check
 * which rows remain. They then click the first row and check the extra on the started activity.
 * Others check the empty-state views, that a reused row holder keeps no text from an earlier bind,
 * and that destroyed module lists ignore a later update broadcast.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Native graphics mode runs drawing and bitmap work through real graphics code, which the avatar
 * load checks rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InstitutionAndFavouriteListsTest extends DashboardTest {


    /**
     * Starts the institution module screen, fully set up, for the name passed as the
     * institutionName extra.
     */
    private static DashBoardInstituteProject openInstitution(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashBoardInstituteProject.class).putExtra("institutionName", name);
        return Robolectric.buildActivity(DashBoardInstituteProject.class, intent).setup().get();
    }

    @Test
    public void institutionsListFiltersAndOpensTheTappedInstitution() throws Exception {
        String tag = unique("i");
        String north = "North " + tag, south = "South " + tag;
        // Only the north institution has a username and a green profile picture; the south row has
        // neither, and each row's searchString is its lowercased name.
        ParseRest.create("Institutions", new JSONObject().put("institution", north).put("searchString", north.toLowerCase())
                .put("username", "north").put("profilePicture", ParseRest.image(Color.GREEN)));
        ParseRest.create("Institutions", new JSONObject().put("institution", south).put("searchString", south.toLowerCase()));

        SearchInstituteActivity activity = Robolectric.buildActivity(SearchInstituteActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_feed);
        EditText search = activity.findViewById(R.id.edit_search);
        until(() -> list.getAdapter() != null);
        search.setText(tag);
        // Typing the tag matches both rows, expected north then south.
        assertEquals(List.of(north, south), rows(list, R.id.text_institute_name));
        // Upper-case input must still match north alone, so the test expects the filter to ignore
        // case against the lowercased searchString.
        search.setText("NORTH " + tag);
        assertEquals(List.of(north), rows(list, R.id.text_institute_name));
        // The remaining north row's avatar is expected to finish loading from its profile picture
        // before the row is tapped.
        until(() -> loaded(list.getChildAt(0).findViewById(R.id.image_avatar)));
        list.getChildAt(0).performClick();
        assertEquals(north, opened(activity, DashBoardInstituteProject.class).getStringExtra("institutionName"));

        // The cancel label toggles. The first tap hides the search box and shows the search hint
        // as the label; the second tap shows the box again. Tapping the search icon then finishes
        // the screen.
        TextView cancel = activity.findViewById(R.id.text_cancel);
        cancel.performClick();
        assertEquals(View.INVISIBLE, search.getVisibility());
        assertEquals(activity.getString(R.string.hint_search), cancel.getText().toString());
        cancel.performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        activity.findViewById(R.id.img_search).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void institutionModulesNewestFirstFilteredOpenedOrNoneYet() throws Exception {
        String userId = signIn(unique("reader")).getObjectId();
        String institution = unique("Hospital ");
        long now = System.currentTimeMillis();
        String older = unique("Older"), newer = unique("Newer");
        // Four projects are seeded. Two are public for this institution, published two days and
        // one day ago, and only the older is tagged knee. One is hidden by publicPublished false,
        // and one belongs to the institution name plus x. Only the first two may be listed, newest
        // first.
        save(project(older, userId).put("institution", institution).put("timePublished", date(now - 2 * DAY)).put("searchKeywords", "knee"));
        save(project(newer, userId).put("institution", institution).put("timePublished", date(now - DAY)));
        save(project(unique("Hidden"), userId).put("institution", institution).put("publicPublished", false));
        save(project(unique("Elsewhere"), userId).put("institution", institution + "x"));

        DashBoardInstituteProject activity = openInstitution(institution);
        RecyclerView list = activity.findViewById(R.id.list_feed);
        until(() -> rows(list, R.id.text_module_name).size() == 2);
        assertEquals(List.of(newer, older), rows(list, R.id.text_module_name));
        EditText search = activity.findViewById(R.id.dashboard_inst_edit_search);
        // KNEE in capitals must match the older module through its searchKeywords, so the filter
        // reaches past the name and ignores case.
        search.setText("KNEE");
        assertEquals(List.of(older), rows(list, R.id.text_module_name));
        search.setText(newer);
        assertEquals(List.of(newer), rows(list, R.id.text_module_name));
        list.getChildAt(0).performClick();
        assertEquals(newer, opened(activity, ModuleActivity.class).getStringExtra("projectName"));

        // An institution with no modules must show the no_module view with the no_module_institute
        // message.
        DashBoardInstituteProject empty = openInstitution(unique("Nowhere "));
        View none = empty.findViewById(R.id.no_module);
        until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.no_module_institute), text(none, R.id.more_module_to_come));
    }

    /** The text of viewId in one holder bound to each row in turn, as a recycled row shows them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> rebound(RecyclerView list, int viewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder of view type 0 is created and bound to every position in turn, so each bind
        // must overwrite whatever the previous bind left.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onBindViewHolder(holder, i);
            texts.add(text(holder.itemView, viewId));
        }
        return texts;
    }

    @Test
    public void reboundRowsOfNamelessInstitutionsAndModulesShowNoEarlierName() throws Exception {
        String tag = unique("r"), named = "Named " + tag;
        ParseRest.create("Institutions", new JSONObject().put("institution", named).put("searchString", "a " + tag));
        // This institution has no institution field at all, so its row must show an empty name.
        ParseRest.create("Institutions", new JSONObject().put("searchString", "b " + tag));
        SearchInstituteActivity activity = Robolectric.buildActivity(SearchInstituteActivity.class).setup().get();
        RecyclerView institutions = activity.findViewById(R.id.list_feed);
        until(() -> institutions.getAdapter() != null);
        ((EditText) activity.findViewById(R.id.edit_search)).setText(tag);
        assertEquals(List.of(named, ""), rows(institutions, R.id.text_institute_name));
        // rows reads the laid-out rows, while rebound reuses one holder; a leftover Named text on
        // the second bind would fail here.
        assertEquals(List.of(named, ""), rebound(institutions, R.id.text_institute_name));

        String userId = signIn(unique("reader")).getObjectId();
        String institution = unique("Hospital "), module = unique("Module");
        save(project(module, userId).put("institution", institution));
        JSONObject nameless = project(unique("Nameless"), userId).put("institution", institution)
                .put("timePublished", date(System.currentTimeMillis() - DAY));
        // Dropping projectName leaves a module with no name; it is stored through ParseRest.create
        // directly.
        nameless.remove("projectName");
        ParseRest.create("Project", nameless);
        RecyclerView modules = openInstitution(institution).findViewById(R.id.list_feed);
        until(() -> rows(modules, R.id.text_module_name).size() == 2);
        assertEquals(List.of(module, ""), rebound(modules, R.id.text_module_name));
    }

    @Test
    public void closedModuleListsNoLongerReloadOnUpdates() throws Exception {
        signIn(unique("reader"));
        // Both screens open for names that match nothing, so each settles on its empty state: the
        // no_module view for the institution and a no_modules toast for the module search.
        ActivityController<DashBoardInstituteProject> institution = Robolectric.buildActivity(DashBoardInstituteProject.class,
                new Intent(RuntimeEnvironment.getApplication(), DashBoardInstituteProject.class).putExtra("institutionName", unique("Nowhere "))).setup();
        ActivityController<DashBoardForSearchModule> module = Robolectric.buildActivity(DashBoardForSearchModule.class,
                new Intent(RuntimeEnvironment.getApplication(), DashBoardForSearchModule.class).putExtra("projectName", unique("None"))).setup();
        View none = institution.get().findViewById(R.id.no_module);
        until(() -> none.getVisibility() == View.VISIBLE
                && module.get().getString(R.string.no_modules).equals(ShadowToast.getTextOfLatestToast()));
        // Both are destroyed before a synchronous update broadcast with data complete is sent.
        // Neither destroyed screen's swipe refresh layout may be refreshing afterwards.
        institution.destroy();
        module.destroy();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcastSync(new Intent("update").putExtra("data", "complete"));
        assertFalse(((SwipeRefreshLayout) institution.get().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertFalse(((SwipeRefreshLayout) module.get().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void favouritesListFiltersOpensAndShowsEmptyView() throws Exception {
        String userId = signIn(unique("reader")).getObjectId();
        String first = unique("Fav"), second = unique("Fav");
        String firstId = save(project(first, userId)), secondId = save(project(second, userId));
        String otherId = createUser(unique("other"));
        // Three favourite rows: the reader favours both projects, and another user favours the
        // first, which must not appear twice in the reader's list.
        for (String[] fav : new String[][] {{userId, firstId}, {userId, secondId}, {otherId, firstId}}) {
            ParseRest.create("FavoriteProjects", new JSONObject().put("forUser", ParseRest.pointer("_User", fav[0]))
                    .put("favoriteProject", ParseRest.pointer("Project", fav[1])));
        }

        FavouriteModulesActivity activity = Robolectric.buildActivity(FavouriteModulesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_feed);
        until(() -> list.getAdapter() != null);
        List<String> shown = rows(list, R.id.text_module_name);
        // Compared as a set because the order is not asserted, with a size check to catch a
        // duplicate caused by the other user's row.
        assertEquals(Set.of(first, second), new HashSet<>(shown));
        assertEquals(2, shown.size());
        ((EditText) activity.findViewById(R.id.edit_search)).setText(second);
        assertEquals(List.of(second), rows(list, R.id.text_module_name));
        list.getChildAt(0).performClick();
        assertEquals(second, opened(activity, ModuleActivity.class).getStringExtra("projectName"));

        // A freshly signed-in user with no favourites must get the empty view.
        signIn(unique("newcomer"));
        FavouriteModulesActivity none = Robolectric.buildActivity(FavouriteModulesActivity.class).setup().get();
        View emptyView = none.findViewById(R.id.empty_view);
        until(() -> emptyView.getVisibility() == View.VISIBLE);
    }
}
