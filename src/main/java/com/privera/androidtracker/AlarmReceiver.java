/*
 * Turns the broadcast's "title" and "text" extras into a notification that opens
 * UPlayUnityActivity when tapped, and posts it under the activity's fixed notification id.
 */
package com.privera.androidtracker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that UPlayUnityActivity.createNotification(title, text, delay, id)
 * scheduled, with its title and text; it opens the activity.
 */
public class AlarmReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String title = intent.getStringExtra("title");
		
		Notification notification = new Notification(android.R.drawable.ic_notification_overlay, title, System.currentTimeMillis());
		// Updating it while it is still shown does not alert again, and tapping it dismisses it.
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		Intent notificationIntent = new Intent(context, UPlayUnityActivity.class);
		PendingIntent pending_intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, intent.getStringExtra("text"), pending_intent);
		
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One fixed id, so this replaces any notification still showing under it, including the
		// ones the activity posts itself.
		mNotificationManager.notify(UPlayUnityActivity.NOTIFICATION_ID, notification);
	}
}
