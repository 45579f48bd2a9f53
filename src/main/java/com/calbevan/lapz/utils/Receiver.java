/*
 * Turns Parse push broadcasts into the app's own notification. onPushReceive reads the JSON under
 * "com.parse.Data", requires a title, and posts a notification that uses the logo for both icons.
 * Tapping it opens SplashActivity through a task back stack. The title, alert text and uri are
 * kept in fields. onPushOpen is empty, and getActivity names BaseActivity to the base receiver.
 */
package com.calbevan.lapz.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.BaseActivity;
import com.calbevan.lapz.activity.SplashActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {


    private String notificationTitle;
    private String notificationContent;
    private String notificationURI;
    private String TAG = "PUSH";

    @Override
    protected void onPushOpen(Context context, Intent intent) {

    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {


        try {
            // The extras must hold the Parse data string; text that isn't JSON ends in the catch
            // below.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            // A payload without "alert" throws here and ends in the catch, so no notification
            // appears. A payload without "title" returns just below.
            Log.d(TAG, json.getString("alert"));

            if (!json.has("title")) {

                return;
            }

            notificationTitle = json.getString("title");

            if (json.has("alert"))
                notificationContent = json.getString("alert");
            if (json.has("uri"))
                notificationURI = json.getString("uri");

            // Create an explicit intent for an Activity in your app
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // TaskStackBuilder puts SplashActivity's declared parents beneath it, so Back follows
            // that chain. Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for
            // every push.
            Intent resultIntent = new Intent(context, SplashActivity.class);
            stackBuilder.addParentStack(SplashActivity.class);

            // Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Gets a PendingIntent containing the entire back stack
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                    0,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            // Issued with ID 1 below, so each push replaces the previous notification instead of
            // adding another. Auto-cancel removes it once it is tapped.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo)).setContentTitle(notificationTitle)

                    .setSmallIcon(R.drawable.ic_logo) // notification icon
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent) // Add intent
                    .setContentText(notificationContent); // main message

            // Sets an ID for the notification
            int mNotificationId = 1;
            // Gets an instance of the NotificationManager service
            NotificationManager mNotifyMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Builds the notification and issues it.
            mNotifyMgr.notify(mNotificationId, mBuilder.build());
        } catch (JSONException e) {
            // JSON errors are only logged, and the push then shows nothing.
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    protected Class<? extends Activity> getActivity(Context context,
													Intent intent) {
        return BaseActivity.class;
    }



}
