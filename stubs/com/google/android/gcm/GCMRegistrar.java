/*
 * Stand-in for the GCM client library's registrar (com.google.android.gcm); the push server
 * can't be had here. register() gives this install a registration id, keeps it, and starts the
 * app's push service with the REGISTRATION intent that carries it, as the push server would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar
{
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	public static void register(Context context, String senderId)
	{
		String regId = getRegistrationId(context);
		if (regId.length() == 0)
		{
			// A random UUID is used as the id, kept and reused; the real registrar always asks the
			// GCM service and gets the id back asynchronously.
			regId = UUID.randomUUID().toString();
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("registration_id", regId);
		context.startService(intent);
	}

	public static String getRegistrationId(Context context)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}
}
