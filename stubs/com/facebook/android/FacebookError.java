/*
 * Stand-in for the Facebook client's error (com.facebook.android): an error that the server
 * answered, with its type and code.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException
{
	private final String errorType;
	private final int errorCode;

	public FacebookError(String message, String errorType, int errorCode)
	{
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	/**
	 * Unlike the real class, there is no getErrorType, so the type appears only in toString.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	@Override
	public String toString()
	{
		return "FacebookError(" + errorType + ", " + errorCode + "): " + getMessage();
	}
}
