/*
 * Stand-in for the GCM client library's base service (com.google.android.gcm); the push
 * service itself can't be had here. It hands each intent that the service is started with to
 * the callbacks of the app's push service, as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService()
	{
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		// Unlike the library, no wake lock is released here, and every RECEIVE intent goes to
		// onMessage, including deleted-messages notices that the library sends to
		// onDeletedMessages.
		if (ACTION_REGISTRATION.equals(intent.getAction()))
		{
			if (intent.getStringExtra("registration_id") != null)
				onRegistered(this, intent.getStringExtra("registration_id"));
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else if (intent.getStringExtra("error") != null)
				onError(this, intent.getStringExtra("error"));
		}
		else if (ACTION_RECEIVE.equals(intent.getAction()))
			onMessage(this, intent);
	}

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
