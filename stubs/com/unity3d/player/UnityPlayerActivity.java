/*
 * Stand-in for Unity's player activity (com.unity3d.player), part of the game engine, which is
 * not rebuilt here. As Unity's does, it makes itself UnityPlayer.currentActivity in onCreate and
 * shows a player view that holds the focus.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	/**
	 * Unlike Unity's activity, nothing forwards pause, resume or destroy to the player.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
