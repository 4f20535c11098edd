/*
 * Stand-in for Unity's player (com.unity3d.player), which is the game engine and is not rebuilt
 * here. It is the player view that UnityPlayerActivity shows, and it keeps the activity that the
 * game's scripts call. UnitySendMessage hands a message to the engine: here it is logged, so that
 * a run shows what the game receives.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String argument)
	{
		Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
	}
}
