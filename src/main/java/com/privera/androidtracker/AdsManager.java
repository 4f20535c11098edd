/*
 * Lets the activity drive ads the same way whatever the network; AdMobManager implements it, and
 * since AdsManagerFactory can return null, a caller holding this type has to check for null before
 * each use.
 */
package com.privera.androidtracker;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * An ad network as UPlayUnityActivity uses it: a banner in the activity's layout and
 * interstitials by unit id.
 */
public interface AdsManager 
{
	void setLayout(LinearLayout layout);
	
	void setupAds(String banner, String interstitial, Activity activity);
	
	void createInterstitial(String unit_id, Activity activity);
	
	int getHeightBanner();
	
	int getWidthBanner();
	
	void showAd();
	
	void hideAd();
	
	boolean isInterstitialReady();
	
	boolean isInterstitialReady(String unit_id);
	
	void showInterstitial();
	
	void showInterstitial(String unit_id);
	
	void disableAds();
	
	void destroy();
}
