/*
 * Stand-in for the Facebook client's base dialog listener (com.facebook.android): errors and
 * cancellation do nothing, so a subclass holds onComplete alone.
 */
package com.facebook.android;

public abstract class BaseDialogListener implements Facebook.DialogListener
{
	public void onFacebookError(FacebookError e)
	{
	}

	public void onError(DialogError e)
	{
	}

	public void onCancel()
	{
	}
}
