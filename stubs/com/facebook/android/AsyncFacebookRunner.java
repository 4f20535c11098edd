/*
 * Stand-in for the Facebook client's asynchronous runner (com.facebook.android): logout on a
 * thread of its own, reported to the listener. See Facebook for the graph server it talks to.
 */
package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner
{
	private final Facebook facebook;

	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook)
	{
		this.facebook = facebook;
	}

	public void logout(final Context context, final RequestListener listener)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Any answer goes to onComplete; the real runner reports an empty or false
					// logout answer through onFacebookError instead.
					listener.onComplete(facebook.logout(context), null);
				}
				catch (FileNotFoundException e)
				{
					listener.onFileNotFoundException(e, null);
				}
				catch (MalformedURLException e)
				{
					listener.onMalformedURLException(e, null);
				}
				catch (IOException e)
				{
					listener.onIOException(e, null);
				}
			}
		}.start();
	}
}
