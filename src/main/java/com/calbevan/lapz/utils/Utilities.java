package com.calbevan.lapz.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.PermissionsActivity;
import com.calbevan.lapz.adapter.AdapterLapzDefault;
import com.calbevan.lapz.constants.Constants;
import com.calbevan.lapz.customclasses.ParseProject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers shared by the screens and adapters.
 */
public class Utilities {

    /**
     * The Universal Image Loader singleton; LapzApplication initializes it.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    private static final int MENU_SHARE = 1, MENU_LIKE = 2, MENU_FLAG = 3;
    private static final long UNREAD_POLL_SECONDS = 5;

    /**
     * Polls the unread count; one at a time, replaced by each getUnreadCount call.
     */
    private static ScheduledExecutorService scheduler;

    /**
     * Sets the asset font on every TextView under root (root included). A null root does nothing.
     */
    public static void overrideFonts(Context context, View root, String assetFont) {
        if (root == null)
            return;
        applyTypeface(root, Typeface.createFromAsset(context.getAssets(), assetFont));
    }

    private static void applyTypeface(View view, Typeface typeface) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTypeface(group.getChildAt(i), typeface);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        }
    }

    /**
     * Hides the soft keyboard when any view under root that is not an EditText is touched.
     */
    public static void setKeyBoardHandler(final Activity activity, View root) {
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(activity);
                    return false;
                }
            });
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setKeyBoardHandler(activity, group.getChildAt(i));
            }
        }
    }

    private static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Local broadcast with action Constants.BROADCAST_ACTION_UPDATE_UI and the String extra "data"
     * (e.g. "complete", "profile").
     */
    public static void sendBroadcast(Context context, String data) {
        Intent intent = new Intent(Constants.BROADCAST_ACTION_UPDATE_UI);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void pauseImageLoader() {
        imageLoader.pause();
    }

    public static void resumeImageLoader() {
        imageLoader.resume();
    }

    /**
     * White custom action bar from actionbar_common with the given title; its home view finishes
     * the screen.
     */
    public static void setActionBarDefaultProperties(final AppCompatActivity activity, String title) {
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar == null)
            return;

        supportActionBar.setElevation(4);
        supportActionBar.setDisplayShowHomeEnabled(false);
        supportActionBar.setDisplayShowTitleEnabled(false);
        View actionBarView = LayoutInflater.from(activity).inflate(R.layout.actionbar_common, null);
        overrideFonts(activity, actionBarView, "MuseoSans_500.otf");

        ((TextView) actionBarView.findViewById(R.id.textDefaultActionBar)).setText(title);
        actionBarView.findViewById(android.R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        supportActionBar.setCustomView(actionBarView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        (int) activity.getResources().getDimension(R.dimen.action_bar_height)));

        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Elapsed time in the chat's form, e.g. "(2 days ago)", "(3 hours ago)", "(5 minutes ago)";
     * under a minute gives "(few seconds ago)".
     */
    public static String getDurationBreakdown(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        if (days > 0)
            return "(" + days + (days == 1 ? " day" : " days") + " ago)";
        if (hours > 0)
            return "(" + hours + (hours == 1 ? " hour" : " hours") + " ago)";
        if (minutes > 0)
            return "(" + minutes + (minutes == 1 ? " minute" : " minutes") + " ago)";
        return "(few seconds ago)";
    }

    /**
     * Decodes the image at uri, downsampled by a power of two so its larger side is at most
     * maxDim. Null when the data cannot be decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, int maxDim) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = resolver.openInputStream(uri);
        BitmapFactory.decodeStream(input, null, options);
        input.close();

        int largest = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while ((largest + sampleSize - 1) / sampleSize > maxDim) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        input = resolver.openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    /**
     * The part before "@", or the whole name when it has none.
     */
    public static String getUserNameWOEmailDomain(String username) {
        if (username == null || !username.contains("@"))
            return username;
        return username.substring(0, username.indexOf('@'));
    }

    /**
     * Polls the signed-in user's unread message count every few seconds and shows a count above
     * zero as a toast on the given screen. Does nothing when no user is signed in. Stop it with
     * shutDownScheduler.
     */
    public static void getUnreadCount(final Activity activity) {
        ParseUser user = ParseUser.getCurrentUser();
        if (user == null)
            return;
        final String objectId = user.getObjectId();

        shutDownScheduler();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(Constants.unreadCountURL + URLEncoder.encode(objectId, "UTF-8"));
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder reply = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        reply.append(line);
                    }
                    reader.close();
                    final int count = Integer.parseInt(reply.toString().trim());
                    if (count > 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, count + (count == 1 ? " unread message" : " unread messages"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Caught so that one failed poll does not cancel the later ones.
                    e.printStackTrace();
                } finally {
                    if (connection != null)
                        connection.disconnect();
                }
            }
        }, 0, UNREAD_POLL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Stops the unread-count polling, if any.
     */
    public static void shutDownScheduler() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Module menu at anchor: share the shown image, like/unlike, flag. A flagged project is
     * removed from list and adapter is notified, each when not null.
     */
    public static void showPopupMenu(final Activity activity, ImageView anchor, final ParseProject project,
                                     final AdapterLapzDefault adapter, final List<ParseProject> list,
                                     final ImageView shown) {
        final boolean liked = Constants.likedList.contains(project.getObjectId());
        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        Menu menu = popupMenu.getMenu();
        menu.add(Menu.NONE, MENU_SHARE, 0, "share");
        menu.add(Menu.NONE, MENU_LIKE, 1, liked ? "unlike" : "like");
        menu.add(Menu.NONE, MENU_FLAG, 2, "flag");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case MENU_SHARE:
                        shareImage(activity, project, shown);
                        return true;
                    case MENU_LIKE:
                        likeProject(activity, project, !liked);
                        return true;
                    case MENU_FLAG:
                        flagProject(activity, project, adapter, list);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private static void shareImage(Activity activity, ParseProject project, ImageView shown) {
        Drawable drawable = shown == null ? null : shown.getDrawable();
        if (!(drawable instanceof BitmapDrawable))
            return; // Nothing to share yet.

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                    project.getProjectName(), null);
            if (path == null)
                return;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
            activity.startActivity(Intent.createChooser(intent, "share module"));
        } else {
            activity.startActivity(new Intent(activity, PermissionsActivity.class));
        }
    }

    private static void likeProject(final Activity activity, ParseProject project, final boolean like) {
        final String objectId = project.getObjectId();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Constants.CLOUD_PARAM_PROJECT_ID, objectId);
        ParseCloud.callFunctionInBackground(like ? Constants.CLOUD_METHOD_LIKE_PROJECT : Constants.CLOUD_METHOD_UNLIKE_PROJECT,
                params, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, ParseException e) {
                        if (e == null) {
                            if (like) {
                                if (!Constants.likedList.contains(objectId))
                                    Constants.likedList.add(objectId);
                            } else {
                                Constants.likedList.remove(objectId);
                            }
                        } else {
                            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private static void flagProject(final Activity activity, final ParseProject project,
                                    final AdapterLapzDefault adapter, final List<ParseProject> list) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(Constants.CLOUD_PARAM_PROJECT_ID, project.getObjectId());
        ParseCloud.callFunctionInBackground(Constants.CLOUD_METHOD_FLAG_PROJECT, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (e == null) {
                    if (list != null)
                        list.remove(project);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
