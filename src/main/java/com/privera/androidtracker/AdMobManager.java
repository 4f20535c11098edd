/*
 * Drives one AdMob banner and any number of interstitials for the activity. setLayout has to run
 * before setupAds, because setupAds adds a new AdView to that layout, adds the layout to the
 * activity's content and starts loading. Each interstitial is created, loaded and stored by unit
 * id, then loaded again right after it is shown. disableAds ends both: the banner leaves the
 * layout and the map is emptied, after which the sizes read 0 and no interstitial is ready.
 */
package com.privera.androidtracker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * AdMob ads: a banner in the layout that the activity made, laid over the game, and one
 * interstitial per unit id.
 */
public class AdMobManager implements AdsManager 
{
	private LinearLayout layout;
	private AdView banner;
	private String default_interstitial;
	/**
	 * Keyed by unit id; creating an id again replaces its entry with a fresh ad, which must load
	 * before it counts as ready.
	 */
	private final Map<String, InterstitialAd> interstitials = new HashMap<String, InterstitialAd>();
	
	public void setLayout(LinearLayout layout)
	{
		this.layout = layout;
	}
	
	public void setupAds(String banner_id, String interstitial, Activity activity)
	{
		banner = new AdView(activity);
		banner.setAdUnitId(banner_id);
		banner.setAdSize(AdSize.BANNER);
		layout.addView(banner);
		// addContentView puts the layout on top of the content already set, sized to wrap the
		// banner.
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		banner.loadAd(new AdRequest.Builder().build());
		
		// With an interstitial unit id, that interstitial is the one used when no id is given.
		if(interstitial != null && interstitial.length() > 0)
		{
			default_interstitial = interstitial;
			createInterstitial(interstitial, activity);
		}
	}
	
	public void createInterstitial(String unit_id, Activity activity)
	{
		InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(unit_id);
		interstitial.loadAd(new AdRequest.Builder().build());
		interstitials.put(unit_id, interstitial);
	}
	
	public int getHeightBanner()
	{
		if(banner == null)
			return 0;
		// AdSize.BANNER is 50 dp high, so at density 2 this gives 100 px; the width below is 320
		// dp, or 640 px at that density.
		return banner.getAdSize().getHeightInPixels(banner.getContext());
	}
	
	public int getWidthBanner()
	{
		if(banner == null)
			return 0;
		return banner.getAdSize().getWidthInPixels(banner.getContext());
	}
	
	public void showAd()
	{
		if(banner != null)
			banner.setVisibility(View.VISIBLE);
	}
	
	public void hideAd()
	{
		if(banner != null)
			banner.setVisibility(View.GONE);
	}
	
	public boolean isInterstitialReady()
	{
		// With no default id set, the key is null, no entry matches and the answer is false.
		return isInterstitialReady(default_interstitial);
	}
	
	public boolean isInterstitialReady(String unit_id)
	{
		InterstitialAd interstitial = interstitials.get(unit_id);
		return interstitial != null && interstitial.isLoaded();
	}
	
	public void showInterstitial()
	{
		showInterstitial(default_interstitial);
	}
	
	public void showInterstitial(String unit_id)
	{
		// A call made before the ad has loaded is dropped, not queued.
		if(!isInterstitialReady(unit_id))
			return;
		InterstitialAd interstitial = interstitials.get(unit_id);
		interstitial.show();
		// The next one is loaded at once, so it is ready for the following call.
		interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	public void disableAds()
	{
		destroy();
		if(banner != null)
			layout.removeView(banner);
		// Nulling the banner makes showAd and hideAd do nothing and makes both size getters return
		// 0.
		banner = null;
		interstitials.clear();
	}
	
	public void destroy()
	{
		if(banner != null)
			banner.destroy();
	}
}
