/*
 * Feeds push messages straight into the app's receivers and checks the notifications they post,
 * through Robolectric's shadow of NotificationManager. The FCM test builds a RemoteMessage from a
 * Bundle, first without and then with notification keys. It then launches the notification's tap
 * intent to see DashBoardMainActivity pass the module on and finish. The Parse test sends a push
 * intent to Receiver, first without and then with a title.
 */
package com.calbevan.lapz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.DashBoardForSearchModule;
import com.calbevan.lapz.activity.DashboardTest;
import com.calbevan.lapz.activity.DashBoardMainActivity;
import com.calbevan.lapz.activity.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest extends DashboardTest {
    /**
     * Per-instance fields; the shadow of manager counts and returns the notifications the app
     * posts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void fcmNotificationOpensTheNamedModuleThroughTheModuleList() throws Exception {
        String module = unique("Module");
        String userId = signIn(unique("reader")).getObjectId();
        save(project(module, userId));
        FCMMessagingService service = Robolectric.setupService(FCMMessagingService.class);

        Bundle message = new Bundle();
        message.putString("from", "sender");
        message.putString("source", "N");
        message.putString("module", module);
        // Without any gcm.n.* keys the RemoteMessage carries data only, and the service posts
        // nothing.
        service.onMessageReceived(new RemoteMessage(message));
        assertEquals("a data-only message shows nothing", 0, shadowOf(manager).size());

        // gcm.n.e set to "1", plus gcm.n.title and gcm.n.body, gives the message a notification
        // part with that title and body.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New module");
        message.putString("gcm.n.body", "Have a look");
        service.onMessageReceived(new RemoteMessage(message));
        // The FCM notification is posted under id 3001, the Parse one below under id 1.
        Notification shown = shadowOf(manager).getNotification(3001);
        assertEquals("New module", shadowOf(shown).getContentTitle());
        assertEquals("Have a look", shadowOf(shown).getContentText());
        assertEquals(R.drawable.ic_noti_2, shown.getSmallIcon().getResId());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DashBoardMainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(module, tap.getStringExtra("module"));

        // Launched with the notification's own tap intent, the list activity is expected to finish
        // after opening DashBoardForSearchModule with the module as projectName.
        previouslyStarted();
        DashBoardMainActivity list = Robolectric.buildActivity(DashBoardMainActivity.class, tap).setup().get();
        until(list::isFinishing);
        assertEquals(module, opened(list, DashBoardForSearchModule.class).getStringExtra("projectName"));
    }

    @Test
    public void parsePushWithTitleShowsNotificationOpeningSplash() throws Exception {
        Intent push = new Intent("com.parse.push.intent.RECEIVE")
                .putExtra("com.parse.Data", new JSONObject().put("alert", "New modules").toString());
        // The alert text alone is not enough: a push without a title posts nothing.
        new Receiver().onReceive(app, push);
        assertEquals("no title, no notification", 0, shadowOf(manager).size());

        push.putExtra("com.parse.Data", new JSONObject().put("alert", "New modules").put("title", "Lapz").toString());
        new Receiver().onReceive(app, push);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Lapz", shadowOf(shown).getContentTitle());
        assertEquals("New modules", shadowOf(shown).getContentText());
        assertNotEquals(0, shown.flags & Notification.FLAG_AUTO_CANCEL);
        // The pending intent can hold several intents; the last one is the screen a tap lands on,
        // and it must be SplashActivity.
        List<Intent> opened = List.of(shadowOf(shown.contentIntent).getSavedIntents());
        assertEquals(SplashActivity.class.getName(), opened.get(opened.size() - 1).getComponent().getClassName());
        assertTrue(shadowOf(shown.contentIntent).isActivity());
    }
}
