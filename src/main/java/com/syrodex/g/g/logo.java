/*
 * Public static fields that are not final, so any code can reassign them before they are read.
 */
package com.syrodex.g.g;

/**
 * What LogoLauncher shows: the asset file and its expected byte length, the background colour,
 * and how long it stays before the activity is started again.
 */
public final class logo 
{
	public static long time = 2500;
	public static String color = "#990099";
	public static String filename = "icon.png";
	public static int filesize = 3909;
}
