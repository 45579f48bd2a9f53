/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved to private preferences,
 * and each incoming message that carries a notification part is shown as a system notification.
 * The message's data map travels as extras on the intent that opens DashBoardMainActivity and also
 * on the notification itself.
 */
package com.calbevan.lapz.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calbevan.lapz.R;
import com.calbevan.lapz.activity.DashBoardMainActivity;

import java.util.Iterator;
import java.util.Map;

public class FCMMessagingService extends FirebaseMessagingService {

	/**
	 * Keeps the new token where the sign-in screens read it; they send it with the user's name
	 * and remove it once the server has answered "ok".
	 */
	@Override
	public void onNewToken(String token) {
		getSharedPreferences("firebasePref", MODE_PRIVATE).edit().putString("firebaseToken", token).apply();
	}

	/**
	 * Data-only messages, which have no notification part, are logged by sender and otherwise
	 * dropped.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("Thumbroll-fcmMsg", remoteMessage.getFrom());
		if (remoteMessage.getNotification()!=null) {
			generateNotification(remoteMessage);
		}
	}

	private void generateNotification(RemoteMessage remoteMessage) {
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setContentTitle(remoteMessage.getNotification().getTitle());
		builder.setContentText(remoteMessage.getNotification().getBody());
		builder.setSmallIcon(R.drawable.ic_noti_2);
		builder.setDefaults(Notification.DEFAULT_ALL);



		// Each data entry is copied as a string extra, so a payload {"id":"7"} reaches the
		// dashboard as extra id = "7".
		Map<String, String> data = remoteMessage.getData();
		Bundle bundle=new Bundle();
		NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Iterator<String> iterator = data.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			bundle.putString(key, data.get(key));
		}

		Intent intent=new Intent(this, DashBoardMainActivity.class);
		intent.putExtras(bundle);

		// The fixed request code with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
		// its extras with the newest message's data.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				1001 /* Request code */, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pendingIntent);

		// Notification.Builder.addExtras exists only from API 20, so older devices get the data
		// through the intent alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
			builder.addExtras(bundle);
		}

		// The fixed ID 3001 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(3001, builder.build());
	}

}
