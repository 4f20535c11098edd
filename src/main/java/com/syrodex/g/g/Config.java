/*
 * A single static Context, null until some code assigns it, and shared by every reader.
 */
package com.syrodex.g.g;

import android.content.Context;

/**
 * Holds the context that the splash library draws into: a game's activity sets C to itself
 * before it calls LogoLauncher.show().
 */
public final class Config 
{
	public static Context C = null;
}
