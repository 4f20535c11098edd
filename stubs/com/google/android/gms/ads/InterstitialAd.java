/*
 * Stand-in for the Google Mobile Ads SDK's interstitial (com.google.android.gms.ads); the ad
 * network is not rebuilt here. An ad loads at once; shown, it is a plain black full-screen
 * placeholder and is no longer loaded.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;

public final class InterstitialAd
{
	private final Context context;
	private String adUnitId;
	private boolean loaded = false;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		// Loaded at once with no network request; the SDK loads asynchronously and reports through
		// an AdListener.
		loaded = true;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).show();
	}
}
