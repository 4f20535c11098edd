/*
 * Sleeps for the activity's delayMillis, then starts the component named by its packageName and
 * mainActivityName. Any start failure is swallowed, so finish() still closes the splash.
 */
package com.syrodex.splash.logo;

import android.content.ComponentName;
import android.content.Intent;

final class SplashDelayThread extends Thread
{ 
	final SyroDexLogoZ activity;

	SplashDelayThread(SyroDexLogoZ a)
	{
		super();
		activity = a;
	}
	
	// delay for the specified time & launch the activity
	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(activity.delayMillis);
		}
		catch (InterruptedException ie) 
		{ 
			ie.printStackTrace(); 
		}

		ComponentName comp = new ComponentName(activity.packageName, activity.mainActivityName);

		try
		{
			Intent i = new Intent();
			i.setComponent(comp);
			activity.startActivity(i);
		}
		catch (Exception e)
		{

		};
		activity.finish();
	}
}
