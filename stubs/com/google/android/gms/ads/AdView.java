/*
 * Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms.ads); the ad
 * network is not rebuilt here. An ad loads at once and shows as a plain grey placeholder of the
 * ad's size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		this.adSize = adSize;
	}

	public AdSize getAdSize()
	{
		return adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request)
	{
		// No request is made and no ad unit id is needed; the SDK throws if the size and unit id
		// aren't set before loadAd.
		setBackgroundColor(Color.LTGRAY);
	}

	public void destroy()
	{
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
	}
}
