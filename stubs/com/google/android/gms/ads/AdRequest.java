/*
 * Stand-in for the Google Mobile Ads SDK's ad request (com.google.android.gms.ads); the ad
 * network is not rebuilt here, and a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest
{
	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
