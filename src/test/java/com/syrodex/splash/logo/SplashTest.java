/*
 * Tests the two ways the SyroDex logo is shown under Robolectric: SyroDexLogoZ as a splash
 * activity, and LogoLauncher.show(), which lays the logo over the activity held in Config.C. Both
 * paint an icon with view id 1000 on a coloured RelativeLayout, wait on a background delay, then
 * finish the activity and start the next one. reset() puts the shared statics back before each
 * test, because show() turns LogoLauncher.enabled off and tests set Config.C themselves. Waits
 * poll isFinishing for up to 100 × 50 ms.
 */
package com.syrodex.splash.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privera.androidtracker.UPlayUnityActivity;
import com.syrodex.g.g.Config;
import com.syrodex.g.g.logo;

import java.io.FileInputStream;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Before
	public void reset()
	{
		LogoLauncher.enabled = true;
		Config.C = null;
		logo.time = 100;
	}

	private static void assertShowsIcon(Activity activity, String color)
	{
		// The icon's parent layout carries the background colour, so the colour is read from
		// there.
		RelativeLayout layout = (RelativeLayout) activity.findViewById(1000).getParent();
		assertEquals(Color.parseColor(color), ((ColorDrawable) layout.getBackground()).getColor());
		assertNotNull(((ImageView) activity.findViewById(1000)).getDrawable());
	}

	/** Waits for the delay thread to finish the activity, then gives the activity it started. */
	private static Intent startedAfterDelay(Activity activity) throws InterruptedException
	{
		for (int i = 0; i < 100 && !activity.isFinishing(); i++)
			Thread.sleep(50);
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void splashShowsTheIconThenStartsTheMainActivity() throws Exception
	{
		ActivityController<SyroDexLogoZ> controller = Robolectric.buildActivity(SyroDexLogoZ.class);
		// Set on the built but not yet created activity, so onCreate already uses the short delay.
		controller.get().delayMillis = 100;
		SyroDexLogoZ splash = controller.setup().get();
		assertShowsIcon(splash, "#990099");

		Intent main = startedAfterDelay(splash);
		assertEquals("com.syrodex.g", main.getComponent().getPackageName());
		assertEquals("com.syrodex.g.MainActivity", main.getComponent().getClassName());
	}

	@Test
	public void splashClosesWhenTheIconHasAnotherSize()
	{
		ActivityController<SyroDexLogoZ> controller = Robolectric.buildActivity(SyroDexLogoZ.class);
		// An icon size that doesn't match makes the splash finish during create; the one-minute
		// delay rules out the delay thread as the cause.
		controller.get().iconSize = 100;
		controller.get().delayMillis = 60000;
		assertTrue(controller.create().get().isFinishing());
	}

	@Test
	public void logoShowsOverTheActivityOnceAnHourThenRestartsIt() throws Exception
	{
		UPlayUnityActivity game = Robolectric.buildActivity(UPlayUnityActivity.class).setup().get();
		Config.C = game;
		assertTrue(LogoLauncher.show());
		assertShowsIcon(game, logo.color);

		// The stamp is day of month and hour joined by a dash, such as 5-14 for the 5th at 14h; it
		// is what makes show() refuse again within the same hour.
		FileInputStream stamp = game.openFileInput("ygslogo.txt");
		Date now = new Date();
		assertEquals(now.getDate() + "-" + now.getHours(), new String(stamp.readAllBytes()));
		stamp.close();

		// The game activity is finished and the same activity class started again.
		Intent restart = startedAfterDelay(game);
		assertEquals(UPlayUnityActivity.class.getName(), restart.getComponent().getClassName());

		// Shown this hour already, even once enabled again.
		LogoLauncher.enabled = true;
		assertFalse(LogoLauncher.show());
	}

	@Test
	public void logoNeedsAnActivityAndStaysOffOnceDisabled()
	{
		// Config.C is null here, so there is nothing to show over.
		assertFalse(LogoLauncher.show());

		// An application context is not an activity, so show() refuses and also switches itself
		// off.
		Config.C = RuntimeEnvironment.getApplication();
		assertFalse(LogoLauncher.show());
		assertFalse(LogoLauncher.enabled);

		Activity game = Robolectric.buildActivity(UPlayUnityActivity.class).setup().get();
		Config.C = game;
		// Once disabled, even a real activity gets no logo view.
		assertFalse(LogoLauncher.show());
		assertNull(game.findViewById(1000));
	}
}
