/*
 * Tests the bookmarks tab, page 2 of HomeActivity, against backend data. Bookmarks are
 * FavoriteProjects rows linking a user to a project, created by bookmark(). Projects come from
 * Browse.project with a solid image colour. One test checks which bookmarks are listed, the search
 * over the searchString and searchKeywords fields, and opening one. The other checks the empty
 * view and that its explore button pages back to tab 0.
 */
package com.calbevan.lapz.fragments;

import static com.calbevan.lapz.Browse.assertOpened;
import static com.calbevan.lapz.Browse.centerColor;
import static com.calbevan.lapz.Browse.item;
import static com.calbevan.lapz.Browse.openTab;
import static com.calbevan.lapz.Browse.page;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.Browse;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkFragmentTest extends BackendTest {
    /**
     * Opaque ARGB image fills, compared against pixels through centerColor under NATIVE graphics.
     */
    private static final int GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    @Test
    public void listsFiltersAndOpensBookmarksIncludingANewOne() throws Exception {
        String me = signIn(unique("reader")).getObjectId();
        String fresh = unique("Shoulder "), old = unique("Elbow ");
        String freshTag = unique("shoulder"), oldTag = unique("elbow");
        // The fresh project is an hour old and matched by searchString. The old one is 30 days old
        // and matched by searchKeywords.
        bookmark(me, Browse.project(fresh, GREEN, new JSONObject().put("searchString", "shoulder " + freshTag)
                .put("projectCreationDate", date(System.currentTimeMillis() - 3_600_000L))));
        bookmark(me, Browse.project(old, BLUE, new JSONObject().put("searchKeywords", "elbow " + oldTag)
                .put("projectCreationDate", date(System.currentTimeMillis() - 30L * 86_400_000L))));
        // not listed: a project with neither search field, and someone else's bookmark
        bookmark(me, Browse.project(unique("Wrist "), BLUE, new JSONObject()));
        bookmark(createUser(unique("other")), Browse.project(unique("Hip "), BLUE, new JSONObject().put("searchString", "hip")));

        HomeActivity home = openTab(2);
        View page = page(home, BookmarkFragment.class);
        RecyclerView list = page.findViewById(R.id.list_feed);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && item(list, 1) != null);
        // The rows are compared as a set because the test does not fix their order.
        Set<String> shown = new HashSet<>();
        shown.add(name(list, 0));
        shown.add(name(list, 1));
        assertEquals(Set.of(fresh, old), shown);

        EditText search = page.findViewById(R.id.edit_search);
        // The upper-cased tag still matches, so filtering ignores case.
        search.setText(oldTag.toUpperCase()); // matched on searchKeywords
        until(() -> list.getAdapter().getItemCount() == 1 && item(list, 0) != null);
        assertEquals(old, name(list, 0));

        search.setText(freshTag); // matched on searchString
        until(() -> list.getAdapter().getItemCount() == 1 && item(list, 0) != null && fresh.equals(name(list, 0)));
        until(() -> centerColor(item(list, 0).findViewById(R.id.image_avatar)) == GREEN);
        // created an hour ago and not yet viewed, so new: the bookmarks list gives the adapter no listener
        item(list, 0).performClick();
        assertOpened(home, fresh);
    }

    @Test
    public void withoutBookmarksShowsEmptyViewWhoseExploreReturnsToTabZero() throws Exception {
        signIn(unique("newcomer"));
        HomeActivity home = openTab(2);
        View page = page(home, BookmarkFragment.class);
        View none = page.findViewById(R.id.bookmark_no_module_container);
        // Waits for the no-module container, then checks that the empty view is shown and the list
        // hidden.
        until(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.list_feed).getVisibility());

        page.findViewById(R.id.bookmark_btn_explore).performClick();
        idle(500);
        // After idle lets the pager settle, page 0 must be current.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.home_layout_pager)).getCurrentItem());
    }

    private static void bookmark(String userId, String projectId) throws Exception {
        ParseRest.create("FavoriteProjects", new JSONObject().put("forUser", ParseRest.pointer("_User", userId))
                .put("favoriteProject", ParseRest.pointer("Project", projectId)));
    }

    private static JSONObject date(long millis) throws Exception {
        // Formats the time as UTC ISO-8601 with milliseconds; for example, 0 becomes
        // "1970-01-01T00:00:00.000Z". It is wrapped with __type "Date", the Parse REST form for
        // date fields.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", iso.format(new Date(millis)));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.text_module_name)).getText().toString();
    }
}
