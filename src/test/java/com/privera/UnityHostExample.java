/*
 * Walks the app the way a device and the game would. A loopback server answers its HTTP calls, and
 * the splash and the manifest's launcher activity are built. Public activity methods are then
 * called by name through reflection, as the scripts do. It also completes the login result, sets
 * up ads and a notification, and hands the push service one message.
 */
package com.privera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.privera.numberisland.GCMIntentService;
import com.syrodex.splash.logo.SyroDexLogoZ;
import com.unity3d.player.UnityPlayer;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Android, which launches the splash and the manifest's launcher activity, and
 * the game's scripts, which call the activity's public methods by name on
 * UnityPlayer.currentActivity (AndroidJavaObject.Call). Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	private static boolean accepts(Method m, Object[] args)
	{
		// Each parameter type is boxed through MethodType.wrap, so an int parameter accepts an
		// Integer argument such as the 60 below; a null argument never matches, because
		// isInstance(null) is false.
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++)
			if (!MethodType.methodType(types[i]).wrap().returnType().isInstance(args[i]))
				return false;
		return types.length == args.length;
	}

	/** What AndroidJavaObject.Call does: a public method of the current activity, by name and arguments. */
	private static Object call(String method, Object... args) throws Exception
	{
		// getMethods includes inherited public methods in no fixed order, and the first overload
		// whose parameters accept the arguments wins; when none does, NoSuchMethodException is
		// thrown.
		for (Method m : UnityPlayer.currentActivity.getClass().getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length && accepts(m, args))
			{
				Object result = m.invoke(UnityPlayer.currentActivity, args);
				System.out.println("Call " + method + " -> " + result);
				return result;
			}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		try (LoopbackServer server = new LoopbackServer())
		{
			// Set before any activity is built and cleared in finally, so later tests in the same
			// JVM do not see it.
			System.setProperty("facebook.graph.url", server.url());
			server.answer("/me", "{\"id\":\"7\",\"name\":\"Ana\",\"email\":\"ana@example.com\"}");
			server.answer("/news", "Island news\nNew levels");

			SyroDexLogoZ splash = Robolectric.buildActivity(SyroDexLogoZ.class).setup().get();
			System.out.println("Splash shows " + splash.iconAsset + " on " + splash.backgroundColor);

			PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
			Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			System.out.println("Launcher: " + launch.getComponent().getClassName());
			// setup runs the launcher activity through create, start and resume; the calls below
			// expect it to be UnityPlayer.currentActivity by then.
			Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

			call("sayHey");
			call("getManifestParam", "facebook_app_id");
			call("getVersionCode");
			call("checkExpansionFiles");
			call("executeHttpGet", server.url() + "news");
			call("toHex", "Isla");

			call("login");
			Activity activity = UnityPlayer.currentActivity;
			// Login starts an activity for a result; this hands back RESULT_OK with an
			// access_token extra, as a finished sign-in would.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "example-token"));
			call("getStatusLogin");
			call("getMe");

			call("setupAds", "banner-unit", "interstitial-unit");
			call("getAdHeight");
			call("isInterstitialReady");
			call("createNotification", "Number Island", "It's your turn", 60, "turn");

			// A push message while the game runs: Android starts the push service with it.
			Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "chat#Bea");
			Service service = Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1).get();
			// Polls up to 100 times, 50 ms apart (about five seconds), for the service to stop
			// itself, then moves on without failing if it has not.
			for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++)
				Thread.sleep(50);
		}
		finally
		{
			System.clearProperty("facebook.graph.url");
		}
	}
}
