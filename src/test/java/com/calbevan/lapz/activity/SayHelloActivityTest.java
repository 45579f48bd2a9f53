/*
 * Checks the conversation screen between the signed-in user and the backend user "admin". Messages
 * are seeded straight into the Message class through ParseRest. The screen is opened under
 * Robolectric, and its rows are read back as Chat items. openLoaded treats the absence of any
 * dialog message as the end of loading. The field me holds the signed-in user's id, so the @After
 * hook can delete the messages that user sent, whether seeded or sent from the screen.
 */
package com.calbevan.lapz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbevan.lapz.BackendTest;
import com.calbevan.lapz.ParseRest;
import com.calbevan.lapz.R;
import com.calbevan.lapz.utils.Chat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The conversation with the team user "admin" and sending a message. */
public class SayHelloActivityTest extends BackendTest {
    /**
     * Object id of the signed-in user. It is null until a test signs in, and then the cleanup does
     * nothing.
     */
    private String me;

    /**
     * The team user "admin", readable by every user: created here only when absent (ParseRest.cleanUp
     * then removes it).
     */
    static String admin() throws Exception {
        // Looks the user up by username first, so repeated runs reuse one admin account instead of
        // creating another.
        JSONArray found = ParseRest.find("_User", new JSONObject().put("username", "admin"));
        // Returns an object id in both branches: that of the first match, or that of the new user,
        // whose ACL grants public read.
        return found.length() > 0 ? found.getJSONObject(0).getString("objectId")
                : ParseRest.create("_User", new JSONObject().put("username", "admin").put("password", PASSWORD)
                .put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))));
    }

    /**
     * Writes one unread Message row from the given sender to the given receiver. sentAt is in
     * epoch milliseconds, and the screen turns it into its relative "(… ago)" labels.
     */
    static void seedMessage(String from, String fromId, String to, String toId, String body, long sentAt)
            throws Exception {
        ParseRest.create("Message", new JSONObject().put("fromUserName", from).put("fromUserObjectId", fromId)
                .put("toUserName", to).put("toUserObjectId", toId).put("userDevice", "Android")
                .put("subject", "mail from user").put("messageBody", body).put("sentAt", sentAt).put("read", false));
    }

    @After
    public void removeSentMessages() throws Exception {
        // Only messages sent by the user are removed. Messages seeded from admin to the user stay
        // on the server.
        if (me != null) {
            ParseRest.deleteWhere("Message", new JSONObject().put("fromUserObjectId", me));
        }
    }

    private SayHelloActivity openLoaded() throws InterruptedException {
        SayHelloActivity activity = Robolectric.buildActivity(SayHelloActivity.class).setup().get();
        // Loading shows a progress dialog, so a null dialog message is taken as the load having
        // finished.
        until(() -> dialogMessage() == null);
        return activity;
    }

    /**
     * Reads the row's Chat item from the adapter rather than from its view.
     */
    private static Chat row(SayHelloActivity activity, int position) {
        return (Chat) ((ListView) activity.findViewById(R.id.msgListView)).getAdapter().getItem(position);
    }

    @Test
    public void listsConversationOldestFirstOrInfoWhenEmpty() throws Exception {
        String name = unique("hello");
        me = signIn(name).getObjectId();
        String adminId = admin();

        SayHelloActivity empty = openLoaded();
        // With no messages the list is empty and the info view stays visible.
        assertEquals(0, ((ListView) empty.findViewById(R.id.msgListView)).getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.say_hello_info).getVisibility());

        long now = System.currentTimeMillis();
        // The two messages are sent 3 hours and 5 minutes before now. The expected labels are
        // therefore "(3 hours ago)" and "(5 minutes ago)", and the older message must come first.
        seedMessage(name, me, "admin", adminId, "a heart module please", now - 3 * 3600_000L);
        seedMessage("admin", adminId, name, me, "coming soon", now - 5 * 60_000L);
        SayHelloActivity activity = openLoaded();
        ListView list = activity.findViewById(R.id.msgListView);
        assertEquals(2, list.getCount());
        // Row 0 is the user's own message and row 1 is admin's reply, in oldest-first order.
        Chat mine = row(activity, 0), team = row(activity, 1);
        assertEquals("a heart module please", mine.getMessage());
        assertEquals(name, mine.getFromName());
        assertEquals("(3 hours ago)", mine.getDate());
        assertTrue(mine.isMine());
        assertEquals("coming soon", team.getMessage());
        // Admin's message is listed under the team display name, not under the username "admin".
        assertEquals("modulehub team", team.getFromName());
        assertEquals("(5 minutes ago)", team.getDate());
        assertFalse(team.isMine());
        assertEquals(View.GONE, activity.findViewById(R.id.say_hello_info).getVisibility());
    }

    @Test
    public void sendsMessageThatServerStores() throws Exception {
        String name = unique("sender");
        me = signIn(name).getObjectId();
        String adminId = admin();
        SayHelloActivity activity = openLoaded();

        // Clicking send with an empty field sends nothing and shows a prompt dialog instead.
        activity.findViewById(R.id.sendMessageButton).performClick();
        assertEquals("please suggest a module", dialogMessage());

        ((EditText) activity.findViewById(R.id.messageEditText)).setText("knee arthroscopy");
        activity.findViewById(R.id.sendMessageButton).performClick();
        // The new message appears at once as row 0 with the "few seconds ago" label, before the
        // server has answered.
        Chat shown = row(activity, 0);
        assertEquals("knee arthroscopy", shown.getMessage());
        assertEquals("(few seconds ago)", shown.getDate());
        assertEquals(name, shown.getFromName());
        assertEquals(View.GONE, activity.findViewById(R.id.say_hello_info).getVisibility());
        // The success dialog comes only after the server replies, so the check on stored rows
        // waits for it.
        until(() -> activity.getString(R.string.sending_mail_success).equals(dialogMessage()));

        // The server must hold exactly one message from the user, with this body and addressed to
        // admin's id.
        JSONArray stored = ParseRest.find("Message", new JSONObject().put("fromUserObjectId", me));
        assertEquals(1, stored.length());
        assertEquals("knee arthroscopy", stored.getJSONObject(0).getString("messageBody"));
        assertEquals(adminId, stored.getJSONObject(0).getString("toUserObjectId"));

        // A fresh screen loads the message back from the server, which shows the send was stored.
        SayHelloActivity reopened = openLoaded();
        assertEquals(1, ((ListView) reopened.findViewById(R.id.msgListView)).getCount());
        assertEquals("knee arthroscopy", row(reopened, 0).getMessage());
    }

    @Test
    public void closingWhileLoadingOrSendingTakesTheTaskDialogAlong() throws Exception {
        me = signIn(unique("closer")).getObjectId();
        admin();
        // Only create runs, so the loading dialog is still up. Destroying the activity then must
        // dismiss it.
        ActivityController<SayHelloActivity> loading = Robolectric.buildActivity(SayHelloActivity.class).create();
        Dialog loadingDialog = ShadowDialog.getLatestDialog();
        loading.destroy();
        assertFalse(loadingDialog.isShowing());

        // Second phase: a fully loaded screen, then a send, then teardown while the send is still
        // pending.
        ActivityController<SayHelloActivity> sending = Robolectric.buildActivity(SayHelloActivity.class).setup();
        until(() -> dialogMessage() == null);
        ((EditText) sending.get().findViewById(R.id.messageEditText)).setText("hip replacement");
        sending.get().findViewById(R.id.sendMessageButton).performClick();
        Dialog sendingDialog = ShadowDialog.getLatestDialog();
        sending.pause().stop().destroy();
        assertFalse(sendingDialog.isShowing());
        // The message is still sent, and no result dialog follows.
        JSONObject mine = new JSONObject().put("fromUserObjectId", me);
        // Polls up to 400 times at 100 ms, about 40 seconds, for the message to reach the server
        // after the activity is gone.
        for (int i = 0; i < 400 && ParseRest.find("Message", mine).length() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, ParseRest.find("Message", mine).length());
        // Waiting and running the looper gives a late result dialog time to appear. The sending
        // dialog must still be the latest one.
        Thread.sleep(500);
        idle(1000);
        assertSame(sendingDialog, ShadowDialog.getLatestDialog());
    }
}
