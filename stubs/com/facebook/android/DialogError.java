/*
 * Stand-in for the Facebook client's dialog error (com.facebook.android): a sign-in or dialog
 * that failed before the server answered.
 */
package com.facebook.android;

public class DialogError extends Throwable
{
	/**
	 * Only a message here; the real DialogError also carries an error code and the failing URL.
	 */
	public DialogError(String message)
	{
		super(message);
	}
}
