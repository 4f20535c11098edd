/*
 * Ties a reminder to the activity's lifecycle: onPause schedules it through
 * activity.createNotification under the fixed id "alerts", and onResume cancels it by building an
 * equal PendingIntent. The two therefore have to agree on the receiver, the data and the request
 * code.
 */
package com.privera.androidtracker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The come-back reminder: when the activity pauses, a notification with the title and text is
 * scheduled a day later; when it resumes, that alarm is cancelled.
 */
public class Alerts 
{
	/**
	 * 24 × 60 × 60 = 86,400 seconds; createNotification takes seconds, so the alarm fires one day
	 * later.
	 */
	public static final int DELAY_SECONDS = 24 * 60 * 60;
	public static final String ALARM_ID = "alerts";
	
	private final UPlayUnityActivity activity;
	private final String title;
	private final String text;
	
	public Alerts(UPlayUnityActivity activity, String title, String text)
	{
		this.activity = activity;
		this.title = title;
		this.text = text;
	}
	
	public void onPause()
	{
		activity.createNotification(title, text, DELAY_SECONDS, ALARM_ID);
	}
	
	public void onResume()
	{
		// The same receiver and data as the scheduled alarm, so it matches that PendingIntent.
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.setData(Uri.parse("timer:" + ALARM_ID));
		PendingIntent sender = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Cancel matches by Intent.filterEquals and the request code, ignoring extras, so the
		// title and text need not be set here.
		am.cancel(sender);
	}
}
