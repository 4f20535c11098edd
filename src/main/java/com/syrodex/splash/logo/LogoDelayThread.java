/*
 * A background thread that waits logo.time milliseconds. It then starts a fresh instance of the
 * activity class held in LogoLauncher.activity and finishes the current one. show() must set that
 * field before starting this thread.
 */
package com.syrodex.splash.logo;

import android.content.ComponentName;
import android.content.Intent;

import com.syrodex.g.g.logo;

final class LogoDelayThread extends Thread
{ 

	// delay for the specified time & launch the activity
	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(logo.time);
		}
		catch (InterruptedException ie) 
		{ 
			ie.printStackTrace(); 
		}

		ComponentName comp = new ComponentName(LogoLauncher.activity.getPackageName(), LogoLauncher.activity.getClass().getName());

		try
		{
			Intent i = new Intent();
			i.setComponent(comp);
			LogoLauncher.activity.startActivity(i);
		}
		catch (Exception e)
		{

		};
		
		LogoLauncher.activity.finish();
	}
}
