package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** Base of the tests of the dashboard screens: the rows they seed and the views they read. */
public abstract class DashboardTest extends BackendTest {
    protected static final long DAY = 24L * 3600 * 1000;

    protected static JSONObject date(long millis) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", Instant.ofEpochMilli(millis).toString());
    }

    /** A published project (searchString = lowercased name) with two real images. */
    protected static JSONObject project(String name, String creatorId) throws Exception {
        long now = System.currentTimeMillis();
        return new JSONObject().put("projectName", name).put("version", 3).put("publicPublished", true)
                .put("institution", "Test Hospital").put("aurthor", "Dr " + name)
                .put("createdBy", ParseRest.pointer("_User", creatorId))
                .put("tempImages", new JSONArray().put(ParseRest.image(Color.RED)).put(ParseRest.image(Color.BLUE)))
                .put("isLandscape", true).put("projectCreationDate", date(now)).put("timePublished", date(now))
                .put("searchString", name.toLowerCase());
    }

    /** Stores the project and one description per image ("note 0 of name", ...); returns its id. */
    protected static String save(JSONObject project) throws Exception {
        String name = project.getString("projectName");
        for (int i = 0; i < 2; i++) {
            ParseRest.create("FileMetaDataForProcedures", new JSONObject().put("procedureName", name)
                    .put("version", 3).put("fileIndex", i).put("description", "note " + i + " of " + name));
        }
        return ParseRest.create("Project", project);
    }

    /** Lets frames run, then reads the text of viewId in each row on screen, in order. */
    protected static List<String> rows(RecyclerView list, int viewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return names;
    }

    /** The activity that from started last, checked to be of class expected. */
    protected static Intent opened(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static int count(String className, JSONObject where) {
        try {
            return ParseRest.find(className, where).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** DashBoardMainActivity opens LoginActivity unless the app has been started before. */
    protected static void previouslyStarted() {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_previously_started), true).commit();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static View row(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** True once an image other than the layout's placeholder has been set. */
    protected static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        return d != null && shadowOf(d).getCreatedFromResId() != R.drawable.ic_profile;
    }
}
