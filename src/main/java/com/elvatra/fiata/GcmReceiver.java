/*
 * Turns push broadcasts into stored state or a system notification. The same int, taken from the
 * joined event and announcement ids, keys both the pending intent and the notification. That key
 * gives one notification per announcement, and posting again replaces it.
 */
package com.elvatra.fiata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Takes the push service's broadcasts: REGISTRATION keeps the registration id as the device token
 * (AbzApplication.getDeviceToken), RECEIVE posts the announcement's notification, whose tap opens
 * LoginActivity with gcm "Y", EventID and AnnouncementID.
 */
public class GcmReceiver extends BroadcastReceiver {

	public static final String CHANNEL_ID = "announcement";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			String id = intent.getStringExtra("registration_id");
			// A registration broadcast without an id leaves the stored token as it was rather than
			// writing null over it.
			if (id != null) {
				context.getSharedPreferences("WCA", Context.MODE_PRIVATE).edit().putString("DEVICE_TOKEN", id).commit();
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			notifyAnnouncement(context, intent.getStringExtra("EventID"),
					intent.getStringExtra("AnnouncementID"), intent.getStringExtra("message"));
		}
	}

	public void notifyAnnouncement(Context context, String eventID, String announcementID, String message) {
		Intent open = new Intent(context, LoginActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra("gcm", "Y");
		open.putExtra("EventID", eventID);
		open.putExtra("AnnouncementID", announcementID);
		// For example "101/502" always hashes to the same int. A repeat push for that announcement
		// replaces its notification and reuses its pending intent, and FLAG_UPDATE_CURRENT
		// refreshes the extras. Missing ids give "null/null", which is still a usable key.
		int id = (eventID + "/" + announcementID).hashCode();
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android 8.0 and later need a channel before posting. Creating a channel that already
		// exists with the same id does not reset the user's settings for it, so doing it on every
		// push is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
