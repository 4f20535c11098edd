/*
 * A splash activity that fills the screen with backgroundColor and centres the iconAsset image. It
 * then starts SplashDelayThread, which opens mainActivityName in packageName after delayMillis and
 * finishes this screen. The public fields must be set before onCreate runs.
 */
package com.syrodex.splash.logo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SyroDexLogoZ extends Activity 
{
	public String iconAsset = "icon.png";
	public String backgroundColor = "#990099";
	public String packageName = "com.syrodex.g";
	public String mainActivityName = "com.syrodex.g.MainActivity";
	public int delayMillis = 2500;
	public int iconSize = 3909;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.parseColor(backgroundColor));
		
		ImageView imageView = new ImageView(this);
		
		try
		{
			InputStream is = getAssets().open(iconAsset);
			
			// If the asset's available byte count differs from iconSize, finish() is requested,
			// but decoding and layout below still run.
			if(is.available() != iconSize) 
				finish();			
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buffer = new byte[512];
			int bytesRead = 0;
			// Reads in 512-byte chunks; a 3909-byte asset takes seven full reads and one read of
			// 325 bytes.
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
			finish();		
		}
		
		imageView.setId(1000);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imageView.setLayoutParams(params);
		
		layout.addView(imageView);
		
		this.setContentView(layout);
		
		SplashDelayThread delayThread = new SplashDelayThread(this);
		delayThread.start();
	}
}
