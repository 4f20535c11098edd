/*
 * Shows a splash logo at most once for each day-of-month-and-hour stamp, which is kept in the
 * private file ygslogo.txt. show() reads and rewrites that stamp, stores Config.C as the shared
 * activity, starts LogoDelayThread and then replaces the content view with a centred logo from
 * assets. After the delay, the thread starts that activity's class again and finishes the current
 * instance. Later show() calls in the same process return false because enabled has already been
 * cleared.
 */
package com.syrodex.splash.logo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrodex.g.g.Config;
import com.syrodex.g.g.logo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public final class LogoLauncher 
{
	/**
	 * Cleared by show() after the stamp is written, even if the activity cast then fails; nothing
	 * here sets it back to true.
	 */
	public static boolean enabled = true;
	
	/**
	 * Read by LogoDelayThread after it sleeps, so show() assigns it before starting that thread.
	 */
	static Activity activity = null;
	
	// shows the logo unless it was already shown for the current day-and-hour stamp
	public static boolean show()
	{
		if (Config.C == null) return false;
		if (!enabled) return false;
		
		byte [] buf = null;
		try 
		{
			FileInputStream fis = Config.C.openFileInput("ygslogo.txt");
			buf = new byte [fis.available()];
			fis.read(buf);
			fis.close();
		} 
		catch (FileNotFoundException e) 
		{	
			// When the file is missing, buf stays null, so the stamp check below cannot match and
			// the logo is shown.
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		Date d = new Date();
		// The stamp is day-of-month, a dash, then hour, e.g. the 7th at 09:00 gives "7-9".
		String stamp = d.getDate()+"-" + d.getHours();
		// A match means the logo already ran during this day-and-hour, for example twice within
		// "7-9"; the file is then left untouched.
		if (buf != null && stamp.equals(new String(buf)))
		{
			return false;
		}
		try 
		{
			// MODE_PRIVATE replaces the old contents, so the file only ever holds the latest
			// stamp.
			FileOutputStream fos = Config.C.openFileOutput("ygslogo.txt", Context.MODE_PRIVATE);
			fos.write(stamp.getBytes());
			fos.close();
		} 
		catch (FileNotFoundException e) 
		{	
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		enabled = false;
		try
		{
		    activity = (Activity)Config.C;
		}
		catch (Exception ex)
		{
			return false;
		}
		LogoDelayThread delayThread = new LogoDelayThread();
		delayThread.start();
		showLogo();
		return true;
	}
	
	private static void showLogo()
	{
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setBackgroundColor(Color.parseColor(logo.color));
		
		ImageView imageView = new ImageView(activity);
		
		try
		{
			InputStream is = activity.getAssets().open(logo.filename);
			
			if(is.available() != logo.filesize) 
				activity.finish();			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[512];
			int bytesRead = 0;
			// read returns -1 at end of stream, which ends the loop; each pass copies only the
			// bytes actually read into baos.
			while((bytesRead = is.read(buffer)) > 0)
			{
				baos.write(buffer, 0, bytesRead);
			}
			is.close();
			
			Bitmap image = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
			
			imageView.setImageBitmap(image);
		}
		catch(IOException e)
		{
			activity.finish();		
		}
		
		imageView.setId(1000);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
		
		layout.addView(imageView);
		
		activity.setContentView(layout);
	}
}
