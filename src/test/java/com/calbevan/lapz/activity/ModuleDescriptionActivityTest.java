/*
 * Robolectric tests for ModuleDescriptionActivity, using a ModuleActivityTest instance to seed and
 * inspect a project's backend rows and for its menu and polling helpers. One test loads a named
 * project, likes it from the overflow menu and checks an unknown name; the other checks that a
 * destroyed screen ignores the "complete" broadcast.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleDescriptionActivityTest extends BackendTest {
    private final ModuleActivityTest data = new ModuleActivityTest();

    @After
    public void removeAppRows() throws Exception {
        data.removeAppRows();
    }

    private static ModuleDescriptionActivity open(String projectName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDescriptionActivity.class).putExtra("projectName", projectName);
        return Robolectric.buildActivity(ModuleDescriptionActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheNamedProjectWithItsOverflowMenu() throws Exception {
        data.seed(false);
        ModuleDescriptionActivity a = open(data.name);
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_layout);
        // The screen counts as loaded once the more button has a listener and the refresh spinner
        // has stopped.
        ModuleActivityTest.await(() -> a.findViewById(R.id.image_more).hasOnClickListeners() && !refresh.isRefreshing());
        assertFalse(a.isFinishing());

        // The overflow menu acts on the loaded project.
        a.findViewById(R.id.image_more).performClick();
        // Menu titles are joined with commas, in menu order.
        assertEquals("share,like,flag", ModuleActivityTest.menuTitles());
        ModuleActivityTest.choose("like");
        // The like shows up in the in-memory Constants.likedList before the server row is counted.
        ModuleActivityTest.await(() -> Constants.likedList.contains(data.projectId));
        assertEquals(1, data.rows("Like", "project", "likedByUser").length());

        // An unknown name ends in a toast, and the screen stays.
        ModuleDescriptionActivity unknown = open(unique("missing"));
        ModuleActivityTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The failed lookup is reported in a toast that mentions "no results".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("no results"));
        assertFalse(unknown.isFinishing());
    }

    @Test
    public void aClosedScreenNoLongerReloadsOnCompleteBroadcast() throws Exception {
        data.seed(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDescriptionActivity.class).putExtra("projectName", data.name);
        ActivityController<ModuleDescriptionActivity> controller = Robolectric.buildActivity(ModuleDescriptionActivity.class, intent).setup();
        SwipeRefreshLayout refresh = controller.get().findViewById(R.id.swipe_refresh_layout);
        ModuleActivityTest.await(() -> controller.get().findViewById(R.id.image_more).hasOnClickListeners() && !refresh.isRefreshing());
        // The activity is taken all the way through destroy before the broadcast is sent.
        controller.pause().stop().destroy();

        // sendBroadcastSync delivers on this thread right away, so any reload would already show
        // when the next line checks the spinner.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("update").putExtra("data", "complete"));
        assertFalse(refresh.isRefreshing());
    }
}
