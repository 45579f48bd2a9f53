/*
 * Checks the upload of projects pinned locally under "offline_projects". Each test signs in, pins
 * a ParseProject and builds a DisclaimerActivity host that also records update broadcasts.
 * Constructing ParseSyncUtils on that host starts the sync with no further call. Results are read
 * back from the backend through ParseRest and from the local pin through ParseQuery. The host
 * finishing is what most tests wait for; the missing-image case waits for its error toast instead.
 */
package com.calbevan.lapz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.DisclaimerActivity;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ParseSyncUtilsTest extends BackendTest {

    /**
     * JUnit creates a new instance for each test, so this list holds only the current test's
     * broadcasts.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /**
     * Registers the receiver before the host is built, so broadcasts sent during the sync are
     * caught; each one adds its "data" extra to the list.
     */
    private DisclaimerActivity hostListeningForUpdates() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("data"));
            }
        }, new IntentFilter(Constants.BROADCAST_ACTION_UPDATE_UI));
        return Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
    }

    @Test
    public void pinnedProjectIsUploadedAsTheUsersOwnThenUnpinned() throws Exception {
        ParseUser me = signIn(unique("sync"));
        String name = unique("offline");
        JSONArray images = new JSONArray();
        // Two real 600x300 PNG files in the cache directory, referenced by file URI strings in
        // tempImages, give the sync images it can read.
        for (int i = 0; i < 2; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.put(Uri.fromFile(file).toString());
        }
        ParseProject offline = new ParseProject();
        offline.setProjectName(name);
        offline.setLandscape(false);
        offline.put("tempImages", images);
        offline.pin("offline_projects");

        DisclaimerActivity host = hostListeningForUpdates();
        new ParseSyncUtils(host);
        // The host finishing marks the end of this sync.
        until(host::isFinishing);

        // The project is found by its unique name; its owns pointer leads to the Media row holding
        // the uploaded images.
        JSONObject project = ParseRest.find("Project", new JSONObject().put("projectName", name)).getJSONObject(0);
        String mediaId = project.getJSONObject("owns").getString("objectId");
        try {
            assertEquals(me.getObjectId(), project.getJSONObject("createdBy").getString("objectId"));
            assertFalse(project.getBoolean("publicPublished"));
            assertEquals(2, ParseRest.get("Media", mediaId).getJSONArray("Images").length());
            // Exactly one update broadcast, carrying "complete".
            assertEquals("[complete]", broadcasts.toString());
            assertTrue(ParseQuery.getQuery("Project").fromPin("offline_projects").find().isEmpty());
        } finally {
            // Deleting in finally removes the uploaded rows from the backend even when an
            // assertion above fails.
            ParseRest.call("DELETE", "parse/classes/Project/" + project.getString("objectId"), null, null);
            ParseRest.call("DELETE", "parse/classes/Media/" + mediaId, null, null);
        }
    }

    @Test
    public void nothingPinnedDoesNothing() throws Exception {
        signIn(unique("nosync"));
        DisclaimerActivity host = hostListeningForUpdates();
        new ParseSyncUtils(host);
        // With nothing pinned, two seconds pass with the host still open and no broadcast sent.
        idle(2000);
        assertFalse(host.isFinishing());
        assertTrue(broadcasts.isEmpty());
    }

    /**
     * Pins a project with only a name and tempImages, without the landscape flag the first test
     * sets.
     */
    private static void pinOffline(String name, JSONArray images) throws Exception {
        ParseProject offline = new ParseProject();
        offline.setProjectName(name);
        offline.put("tempImages", images);
        offline.pin("offline_projects");
    }

    /**
     * True when exactly one pinned project has this name.
     */
    private static boolean stillPinned(String name) throws Exception {
        return ParseQuery.getQuery("Project").fromPin("offline_projects").whereEqualTo("projectName", name).count() == 1;
    }

    @Test
    public void projectWhoseImageIsGoneStaysPinnedAndTheDialogCloses() throws Exception {
        signIn(unique("gone"));
        String name = unique("offline");
        // The file is never written, so the URI put in tempImages points at nothing.
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        pinOffline(name, new JSONArray().put(Uri.fromFile(missing).toString()));
        DisclaimerActivity host = hostListeningForUpdates();
        new ParseSyncUtils(host);
        until(() -> host.getString(R.string.error_loading_image).equals(ShadowToast.getTextOfLatestToast()));
        // The failure shows as a toast only, with no dialog left open, and the project stays in
        // the pin.
        assertNull(dialogMessage());
        assertTrue(stillPinned(name));
    }

    @Test
    public void projectWithoutImagesIsSkippedAndStaysPinned() throws Exception {
        signIn(unique("empty"));
        String name = unique("offline");
        // An empty image list: the sync still reports complete and the host finishes, but this
        // project stays pinned.
        pinOffline(name, new JSONArray());
        DisclaimerActivity host = hostListeningForUpdates();
        new ParseSyncUtils(host);
        until(host::isFinishing);
        assertNull(dialogMessage());
        assertEquals("[complete]", broadcasts.toString());
        assertTrue(stillPinned(name));
    }
}
