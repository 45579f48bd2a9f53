/*
 * Tests the module viewer. Each test seeds a project with three real coloured images, served
 * either through a Media row or through tempImages, plus per-image descriptions in
 * FileMetaDataForProcedures. It then opens the screen by project name. Tests check the header
 * texts and that the seek bar, image pager, counter and annotation stay in step. They also cover
 * the zoom dialog, bookmarking, the share, like and flag popup, and the first-run tutorial chain.
 * Most waits go through await, which idles the clock while polling because image loads and
 * animations need frames. removeAppRows deletes rows created against the project after each test.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Native graphics mode gives real decoded bitmaps, so centreColour can read their pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleActivityTest extends BackendTest {
    /**
     * One image per colour, in pager order: red, green, blue.
     */
    static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    String userId;
    String projectId;
    String name;
    /**
     * How many images get a description row; a test sets it before seed, as zero does, to seed
     * fewer.
     */
    int notes = COLORS.length;

    /** A signed-in user and a project with one real image per colour, the first notes of them described. */
    void seed(boolean fromMedia) throws Exception {
        name = unique("module");
        userId = signIn(unique("reader")).getObjectId();
        JSONArray files = new JSONArray();
        for (int color : COLORS) {
            files.put(ParseRest.image(color));
        }
        JSONObject project = new JSONObject().put("projectName", name).put("version", 3)
                .put("institution", "Test Hospital").put("aurthor", "Dr Ada")
                .put("createdBy", ParseRest.pointer("_User", userId));
        // With fromMedia the files go on a Media row that the project points to through owns;
        // otherwise they go in the project's tempImages.
        if (fromMedia) {
            project.put("owns", ParseRest.pointer("Media", ParseRest.create("Media", new JSONObject().put("Images", files))));
        } else {
            project.put("tempImages", files);
        }
        projectId = ParseRest.create("Project", project);
        // Description rows are keyed by procedureName, version 3 and fileIndex to match the
        // project above, and read note 0, note 1 and so on.
        for (int i = 0; i < notes; i++) {
            ParseRest.create("FileMetaDataForProcedures", new JSONObject().put("procedureName", name)
                    .put("version", 3).put("fileIndex", i).put("description", "note " + i));
        }
    }

    /**
     * Runs after every test; projectId stays null when seeding never finished. It deletes
     * favourites, likes and flags pointing at the project and drops it from the in-memory
     * likedList, so later tests start unliked.
     */
    @After
    public void removeAppRows() throws Exception {
        if (projectId != null) {
            JSONObject byProject = new JSONObject().put("favoriteProject", ParseRest.pointer("Project", projectId));
            ParseRest.deleteWhere("FavoriteProjects", byProject);
            ParseRest.deleteWhere("Like", new JSONObject().put("project", ParseRest.pointer("Project", projectId)));
            ParseRest.deleteWhere("FlaggedProjects", new JSONObject().put("flaggedProject", ParseRest.pointer("Project", projectId)));
            Constants.likedList.remove(projectId);
        }
    }

    static void tutorialSeen(boolean seen) {
        // commit writes synchronously, so the activity opened next reads the new value.
        RuntimeEnvironment.getApplication().getSharedPreferences("tutorialsPref", Context.MODE_PRIVATE)
                .edit().putBoolean("isTutorialViewed", seen).commit();
    }

    ModuleActivity open() throws Exception {
        // Opens the screen for the seeded name and returns once the first pager image shows a
        // loaded bitmap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("projectName", name);
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, intent).setup().get();
        await(() -> image(activity, 0) != null && loaded(image(activity, 0)));
        return activity;
    }

    /** Waits while letting the clock run, so that frames, animations and Glide's posts happen. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        until(() -> {
            // Each poll idles 20 ms first, so the clock keeps moving between checks.
            idle(20);
            return condition.getAsBoolean();
        });
    }

    static ImageView image(ModuleActivity activity, int position) {
        RecyclerView pager = activity.findViewById(R.id.activity_module_container_rv_image);
        // Null until the pager has a layout manager, or while that position is not laid out.
        return pager.getLayoutManager() == null ? null : (ImageView) pager.getLayoutManager().findViewByPosition(position);
    }

    static boolean loaded(ImageView view) {
        Drawable d = view.getDrawable();
        // Counts only a bitmap drawable not created from the module_loading resource, so the
        // placeholder never passes as loaded.
        return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() != R.drawable.module_loading;
    }

    static int centreColour(ImageView view) {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Samples the pixel at the bitmap's centre, which tests compare with the seeded colour.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shownRes(ImageView view) {
        // The resource id the drawable was created from, used to tell the two bookmark icons
        // apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static int firstVisible(ModuleActivity a) {
        RecyclerView pager = a.findViewById(R.id.activity_module_container_rv_image);
        // Index of the first fully visible pager item; the cast needs a LinearLayoutManager.
        return ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /** Clicks the popup menu item with that title. */
    static void choose(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Runs the item's action directly on the menu, as a tap on it would.
                menu.performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        // Reached only when no title matches, so a missing item fails the test.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * The titles of the latest popup menu's items joined by commas, for example share,like,flag.
     */
    static String menuTitles() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : ",").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    /**
     * Backend rows of className whose projectKey points at the seeded project and userKey at the
     * signed-in user.
     */
    JSONArray rows(String className, String projectKey, String userKey) throws Exception {
        return ParseRest.find(className, new JSONObject().put(projectKey, ParseRest.pointer("Project", projectId))
                .put(userKey, ParseRest.pointer("_User", userId)));
    }

    int favourites() {
        try {
            // The checked exception is wrapped so this fits a BooleanSupplier passed to await.
            return rows("FavoriteProjects", "favoriteProject", "forUser").length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void showsModuleAndKeepsSeekBarPagerAndAnnotationInStep() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();

        assertEquals(name, text(a, R.id.activity_module_text_mod_title));
        assertEquals("Test Hospital", text(a, R.id.activity_module_text_institution_title));
        assertEquals("By: Dr Ada", text(a, R.id.activity_module_text_author));
        assertEquals("1/3", text(a, R.id.activity_module_text_counter));
        assertEquals("note 0", text(a, R.id.activity_module_text_annotation));
        assertEquals(Color.RED, centreColour(image(a, 0)));
        View roll = a.findViewById(R.id.activity_module_hand_iv);
        assertEquals(View.GONE, roll.getVisibility());

        // The pager moves the seek bar by one image width and shows that image's description.
        SeekBar seekBar = a.findViewById(R.id.activity_module_widget_seek_bar);
        // The seek bar has one screen width per step. With 3 images its max is 2 widths, and a
        // progress of one width stands for image 1.
        int width = a.getResources().getDisplayMetrics().widthPixels;
        assertEquals(2 * width, seekBar.getMax());
        RecyclerView pager = a.findViewById(R.id.activity_module_container_rv_image);
        pager.smoothScrollToPosition(1);
        // Scrolling the pager to image 1 must bring the seek bar to exactly one width.
        await(() -> seekBar.getProgress() == width);
        assertEquals("note 1", text(a, R.id.activity_module_text_annotation));
        assertEquals("2/3", text(a, R.id.activity_module_text_counter));

        // The seek bar moves the pager.
        seekBar.setProgress(2 * width);
        await(() -> firstVisible(a) == 2);
        assertEquals("note 2", text(a, R.id.activity_module_text_annotation));
        assertEquals("3/3", text(a, R.id.activity_module_text_counter));
        await(() -> image(a, 2) != null && loaded(image(a, 2)));
        assertEquals(Color.BLUE, centreColour(image(a, 2)));
    }

    @Test
    public void moduleWithoutDescriptionsOpensAndPages() throws Exception {
        // No description rows are seeded, so the annotation stays empty before and after paging.
        notes = 0;
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();
        assertEquals(name, text(a, R.id.activity_module_text_mod_title));
        assertEquals("", text(a, R.id.activity_module_text_annotation));

        ((SeekBar) a.findViewById(R.id.activity_module_widget_seek_bar)).setProgress(2 * a.getResources().getDisplayMetrics().widthPixels);
        // No await: the counter must update as soon as the progress is set.
        assertEquals("3/3", text(a, R.id.activity_module_text_counter));
        assertEquals("", text(a, R.id.activity_module_text_annotation));
    }

    @Test
    public void imagesComeFromOwnedMediaWithoutTempImages() throws Exception {
        seed(true);
        tutorialSeen(true);
        ModuleActivity a = open();

        assertEquals("1/3", text(a, R.id.activity_module_text_counter));
        assertEquals(Color.RED, centreColour(image(a, 0)));
        assertEquals("note 0", text(a, R.id.activity_module_text_annotation));
        // The load progress bar, shown once the fetched images are set, goes again.
        await(() -> a.findViewById(R.id.activity_module_download_progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void tappingAnImageZoomsItAndCloseClosesTheDialog() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();
        ((SeekBar) a.findViewById(R.id.activity_module_widget_seek_bar)).setProgress(a.getResources().getDisplayMetrics().widthPixels);
        await(() -> image(a, 1) != null && loaded(image(a, 1)));

        image(a, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView zoomed = dialog.findViewById(R.id.imageView);
        await(() -> loaded(zoomed));
        assertEquals(Color.GREEN, centreColour(zoomed));
        // The attacher fits the loaded picture, not the placeholder, into the image view.
        PhotoViewAttacher attacher = (PhotoViewAttacher) shadowOf(zoomed).getOnTouchListener();
        // The display rect must lie within the view, with one pixel of slack on each side.
        await(() -> {
            RectF shown = attacher.getDisplayRect();
            return shown.left > -1 && shown.top > -1 && shown.right < zoomed.getWidth() + 1 && shown.bottom < zoomed.getHeight() + 1;
        });

        dialog.findViewById(R.id.close_fullscreen).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bookmarkAddsAndRemovesTheFavouriteFromTheFirstTap() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();
        ImageView bookmark = a.findViewById(R.id.activity_module_btn_bookmark);
        // The unfilled icon means the project starts out not favoured.
        assertEquals(R.drawable.ic_favorite_no, shownRes(bookmark));

        bookmark.performClick();
        // The icon flips on the tap itself while the backend row is awaited; the stored row
        // carries the project name in lower case.
        assertEquals(R.drawable.ic_favorite_yes, shownRes(bookmark));
        await(() -> favourites() == 1);
        assertEquals(name.toLowerCase(), rows("FavoriteProjects", "favoriteProject", "forUser").getJSONObject(0).getString("projectName"));

        bookmark.performClick();
        assertEquals(R.drawable.ic_favorite_no, shownRes(bookmark));
        await(() -> favourites() == 0);

        // A reopened module finds the stored favourite.
        bookmark.performClick();
        await(() -> favourites() == 1);
        // open waits only for the first image, by which time the stored favourite must already
        // show.
        ModuleActivity again = open();
        assertEquals(R.drawable.ic_favorite_yes, shownRes((ImageView) again.findViewById(R.id.activity_module_btn_bookmark)));
    }

    @Test
    public void shareMenuSharesTheShownImageOrAsksForPermission() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();

        // Share works without a bookmark tap first.
        a.findViewById(R.id.activity_module_btn_share).performClick();
        assertEquals("share,like,flag", menuTitles());
        choose("share");
        // Without storage permission, share starts the permissions activity instead of sharing.
        assertEquals(PermissionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After the grant, share must send a chooser wrapping an ACTION_SEND of an image with a
        // stream extra.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.activity_module_btn_share).performClick();
        choose("share");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareOpensItsMenuWhileOwnedImagesAreStillLoading() throws Exception {
        seed(true);
        tutorialSeen(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleActivity.class).putExtra("projectName", name);
        // Only create runs, so the later lifecycle steps and queued main-looper work have not
        // happened yet.
        ModuleActivity a = Robolectric.buildActivity(ModuleActivity.class, intent).create().get();
        View share = a.findViewById(R.id.activity_module_btn_share);
        // One main-looper task at a time, so the tap comes before the images' fetch is answered.
        for (long end = System.currentTimeMillis() + 40_000; !share.hasOnClickListeners() && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }

        // The tap comes while the owned images may still be loading; the menu must still offer all
        // three items.
        share.performClick();
        assertEquals("share,like,flag", menuTitles());
    }

    @Test
    public void likeAndUnlikeCallTheCloudAndKeepLikedListCurrent() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();
        View share = a.findViewById(R.id.activity_module_btn_share);

        share.performClick();
        // like must add the project to likedList and store one Like row; the menu then offers
        // unlike in its place.
        choose("like");
        await(() -> Constants.likedList.contains(projectId));
        assertEquals(1, rows("Like", "project", "likedByUser").length());

        share.performClick();
        assertEquals("share,unlike,flag", menuTitles());
        choose("unlike");
        await(() -> !Constants.likedList.contains(projectId));
        assertEquals(0, rows("Like", "project", "likedByUser").length());
    }

    @Test
    public void flagCallsTheCloudAndDropsTheProjectFromTheGivenList() throws Exception {
        seed(false);
        tutorialSeen(true);
        ModuleActivity a = open();
        // The same project is fetched through the Parse SDK so showPopupMenu gets a real
        // ParseProject and a list holding it.
        ParseProject project = ParseQuery.getQuery(ParseProject.class).get(projectId);
        List<ParseProject> list = new ArrayList<>();
        list.add(project);

        Utilities.showPopupMenu(a, (ImageView) a.findViewById(R.id.activity_module_btn_share), project, null, list, null);
        choose("flag");
        // Flagging must remove the project from that list, set hasBeenFlagged on it and store one
        // FlaggedProjects row marked isByUserAction.
        await(list::isEmpty);
        JSONArray flags = rows("FlaggedProjects", "flaggedProject", "byUser");
        assertEquals(1, flags.length());
        assertTrue(flags.getJSONObject(0).getBoolean("isByUserAction"));
        assertTrue(ParseRest.get("Project", projectId).getBoolean("hasBeenFlagged"));
    }

    @Test
    public void tutorialWalksThroughEveryHintOnceAndIsThenStoredAsSeen() throws Exception {
        seed(false);
        RuntimeEnvironment.getApplication().getSharedPreferences("tutorialsPref", Context.MODE_PRIVATE)
                .edit().clear().commit();
        ModuleActivity a = open();
        View roll = a.findViewById(R.id.activity_module_hand_iv);
        View swipe = a.findViewById(R.id.activity_module_img_swipe);
        View expand = a.findViewById(R.id.tut_expand);
        View bookmarkHint = a.findViewById(R.id.activity_module_btn_bookmark_tut);
        View shareHint = a.findViewById(R.id.activity_module_btn_share_tut);
        assertEquals(View.VISIBLE, roll.getVisibility());

        // Roll: drag the seek bar.
        SeekBar seekBar = a.findViewById(R.id.activity_module_widget_seek_bar);
        drag(seekBar);
        await(() -> roll.getVisibility() == View.GONE && swipe.getVisibility() == View.VISIBLE);

        // Swipe: move the pager.
        RecyclerView pager = a.findViewById(R.id.activity_module_container_rv_image);
        // Scrolling to the last image must end the swipe hint and show the expand hint.
        pager.smoothScrollToPosition(pager.getAdapter().getItemCount() - 1);
        await(() -> swipe.getVisibility() == View.GONE && expand.getVisibility() == View.VISIBLE);

        // Expand: tap the image; pinch: the hint in the zoom dialog goes.
        ImageView shown = image(a, firstVisible(a));
        shown.performClick();
        await(() -> expand.getVisibility() == View.GONE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View pinchHint = dialog.findViewById(R.id.expandTut);
        assertEquals(View.VISIBLE, pinchHint.getVisibility());
        pinch(dialog.findViewById(R.id.imageView));
        await(() -> pinchHint.getVisibility() == View.GONE);

        // Close, then bookmark, then share.
        dialog.findViewById(R.id.close_fullscreen).performClick();
        assertEquals(View.VISIBLE, bookmarkHint.getVisibility());
        a.findViewById(R.id.activity_module_btn_bookmark).performClick();
        await(() -> bookmarkHint.getVisibility() == View.GONE && shareHint.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.activity_module_btn_share).performClick();
        await(() -> shareHint.getVisibility() == View.GONE);
        assertTrue(a.getSharedPreferences("tutorialsPref", Context.MODE_PRIVATE).getBoolean("isTutorialViewed", false));

        // Reopening after the tutorial is stored as seen shows no roll hint.
        ModuleActivity again = open();
        assertEquals(View.GONE, again.findViewById(R.id.activity_module_hand_iv).getVisibility());
    }

    /**
     * A press 5 px from the left at mid height, one move to a third of the width, then a release
     * there, 50 ms apart.
     */
    private static void drag(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth() / 3f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() / 3f, y, 0));
    }

    /** Two fingers moving apart over the view. */
    private static void pinch(View view) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Both pointers share one properties array. The down carries only pointer 0, and the
        // pointer-down adds pointer 1 at index 1.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(cx, cy, 10), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx, cy, 10), 0, 0, 1, 1, 0, 0, 0, 0));
        // Five moves widen the offset from 10 to 160 in steps of 30, so the fingers end 320 px
        // apart on each axis.
        for (int step = 1; step <= 5; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 + step * 20, MotionEvent.ACTION_MOVE, 2, props,
                    coords(cx, cy, 10 + step * 30), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords(cx, cy, 160), 0, 0, 1, 1, 0, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 1, props, coords(cx, cy, 160), 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Two points on the diagonal through the centre, half away on each axis: pointer 0 up-left,
     * pointer 1 down-right, each with pressure and size 1.
     */
    private static MotionEvent.PointerCoords[] coords(float cx, float cy, float half) {
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = cx + (i == 0 ? -half : half);
            c[i].y = cy + (i == 0 ? -half : half);
            c[i].pressure = 1;
            c[i].size = 1;
        }
        return c;
    }
}
