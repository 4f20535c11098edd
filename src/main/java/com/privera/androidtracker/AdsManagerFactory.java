/*
 * Compares the platform exactly and case-sensitively; null or any other value, even "AdMob",
 * yields null.
 */
package com.privera.androidtracker;

/**
 * Gives the ads manager for the manifest's admob_platform, or null when the platform has none.
 */
public class AdsManagerFactory 
{
	public static AdsManager getAdsManager(String platform)
	{
		if("admob".equals(platform))
			return new AdMobManager();
		return null;
	}
}
