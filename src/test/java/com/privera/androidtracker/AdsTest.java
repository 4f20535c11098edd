/*
 * Checks ads through FacebookActivity's public methods. With the default manifest, an AdView ends
 * up in the window and interstitials load, show and reload. With admob_platform set to "none",
 * every call does nothing and reports 0 or false.
 */
package com.privera.androidtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.privera.uplayunityfeatures.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Depth-first search of the view tree; returns the first view of the type, the root included,
	 * or null.
	 */
	private static View find(View view, Class<?> type)
	{
		if (type.isInstance(view))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void admobBannerAndInterstitials()
	{
		FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		activity.setupAds("banner-unit", "main-unit");
		View banner = find(activity.getWindow().getDecorView(), AdView.class);
		float density = activity.getResources().getDisplayMetrics().density;
		// BANNER is 50 × 320 dp, so at density 1.5 the height would be round(75.0) = 75 px.
		assertEquals(Math.round(50 * density), activity.getAdHeight());
		assertEquals(Math.round(320 * density), activity.getAdWidth());

		activity.hideAd();
		assertEquals(View.GONE, banner.getVisibility());
		activity.showAd();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// setupAds loaded "main-unit" as the default, so the check without an id is true;
		// "level-unit" exists only after createInterstitial.
		assertTrue(activity.isInterstitialReady());
		assertFalse(activity.isInterstitialReady("level-unit"));
		activity.createInterstitial("level-unit");
		assertTrue(activity.isInterstitialReady("level-unit"));
		activity.showInterstitial("level-unit");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Still ready after showing, because showInterstitial loads the ad again straight away.
		assertTrue(activity.isInterstitialReady("level-unit"));
		ShadowDialog.getLatestDialog().dismiss();
		// With no id, the default "main-unit" is the one shown.
		activity.showInterstitial();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		activity.disableAds();
		// disableAds removed the AdView from the window and emptied the interstitial map, so both
		// ids now read as not ready.
		assertNull(find(activity.getWindow().getDecorView(), AdView.class));
		assertEquals(0, activity.getAdHeight());
		assertFalse(activity.isInterstitialReady());
		assertFalse(activity.isInterstitialReady("level-unit"));
	}

	@Test
	public void platformWithoutManagerAnswersNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Set before the activity is built, so the factory gets "none" and the activity ends up
		// without a manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("admob_platform", "none");
		FacebookActivity activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
		activity.setupAds("banner-unit", "main-unit");
		activity.createInterstitial("level-unit");
		activity.showAd();
		activity.hideAd();
		assertEquals(0, activity.getAdHeight());
		assertEquals(0, activity.getAdWidth());
		assertFalse(activity.isInterstitialReady());
		assertFalse(activity.isInterstitialReady("level-unit"));
		// The activity's showInterstitial returns a boolean, which is false here since nothing
		// could be shown.
		assertFalse(activity.showInterstitial());
		assertFalse(activity.showInterstitial("level-unit"));
		activity.disableAds();
		assertNull(find(activity.getWindow().getDecorView(), AdView.class));
	}
}
