package com.calbevan.lapz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevan.lapz.activity.HomeActivity;
import com.calbevan.lapz.activity.ModuleActivity;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;


/**
 * Seeds the browsing screens' rows (solid-colour images, projects), opens a home tab and reads
 * what the screens show. Colour checks need {@code @GraphicsMode(NATIVE)} so images are really
 * encoded and decoded.
 */
public final class Browse {
    private Browse() {
    }

    /** A Project named name whose thumbnail (tempImages[1]) has the given colour, plus fields. */
    public static String project(String name, int color, JSONObject fields) throws Exception {
        fields.put("projectName", name)
                .put("tempImages", new JSONArray().put(ParseRest.image(0xFF000000)).put(ParseRest.image(color)));
        return ParseRest.create("Project", fields);
    }

    /** The colour drawn at the centre of the image view's drawable (0 when it has none). */
    public static int centerColor(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return 0;
        }
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    /** The item view at an adapter position once the list has laid it out, else null. */
    public static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Launches HomeActivity and taps the tab at index. */
    public static HomeActivity openTab(int index) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_layout_tab);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
        BackendTest.idle(500);
        return home;
    }

    /** The view of the home page held by a fragment of that type (pages share view ids). */
    public static View page(HomeActivity home, Class<? extends Fragment> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Asserts that the screen's last start was ModuleActivity for projectName. */
    public static void assertOpened(Activity screen, String projectName) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ModuleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(projectName, next.getStringExtra("projectName"));
    }
}
