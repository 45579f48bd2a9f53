package com.calbevan.lapz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseTestAccess;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app against the local backend: after each test the unread-count
 * polling is stopped, rows seeded through {@link ParseRest} are removed and Parse is reset, so the
 * next test's LapzApplication initializes it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected static final String PASSWORD = "secret123";

    @After
    public void cleanUpBackend() throws Exception {
        Utilities.shutDownScheduler();
        ParseRest.cleanUp();
        ParseTestAccess.destroy();
        // LocalBroadcastManager keeps one static instance for the sandbox: without a fresh one, the
        // receivers of screens that earlier tests left open would answer this test's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A name no other test run uses. */
    protected static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    /** Creates a user on the backend (email = username@example.com) and returns its objectId. */
    protected static String createUser(String username) throws Exception {
        return ParseRest.create("_User", new JSONObject().put("username", username)
                .put("password", PASSWORD).put("email", username + "@example.com"));
    }

    /** Creates a user and signs the app in as that user. */
    protected static ParseUser signIn(String username) throws Exception {
        createUser(username);
        return ParseUser.logIn(username, PASSWORD);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (callbacks from the backend arrive there). */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 40 s");
            }
            Thread.sleep(10);
        }
    }

    /** The message of the latest dialog, or null when none is showing. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : messageOf(dialog);
    }

    /** The message of that dialog, or null when it has none. */
    protected static String messageOf(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
