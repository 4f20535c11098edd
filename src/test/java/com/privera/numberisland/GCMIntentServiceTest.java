/*
 * Runs GCMIntentService as Android would, one intent per service start, with a LoopbackServer as
 * the game server. Registration and unregistration are checked through the GET requests the server
 * records. Push messages are '#'-separated with the kind first. They are checked as notifications
 * when no game activity runs, and as UnitySendMessage calls when one does.
 */
package com.privera.numberisland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.privera.LoopbackServer;
import com.privera.androidtracker.R;
import com.privera.androidtracker.UPlayUnityActivity;
import com.privera.uplayunityfeatures.FacebookActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private LoopbackServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new LoopbackServer();
		// Both fields are static and would otherwise keep values from an earlier test; the test
		// pair below shows that a null currentActivity gives notifications rather than Unity
		// calls.
		GCMIntentService.url_register_online = null;
		UnityPlayer.currentActivity = null;
	}

	@After
	public void stopServer()
	{
		server.close();
	}

	/** Starts GCMIntentService with the intent, as Android does, and waits until it has handled it. */
	private static void deliver(Intent intent) throws InterruptedException
	{
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// startCommand hands the intent over; this then polls up to 100 times, 50 ms apart, until
		// the service stops itself, about five seconds at most.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(50);
	}

	/** Registers as the game does and hands the service the intent that registration started. */
	private String register() throws InterruptedException
	{
		// Registering records a started service with the REGISTRATION intent, which is then
		// fetched and delivered by hand.
		GCMRegistrar.register(app, GCMIntentService.C2DM_SENDER);
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		deliver(registration);
		return GCMRegistrar.getRegistrationId(app);
	}

	@Test
	public void registrationSendsTheIdToTheGameServer() throws Exception
	{
		// With the static URL null, the service takes the address from these preferences, and the
		// id is appended to it as is.
		app.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE).edit().putString("url_register_online", server.url() + "register?id=").commit();
		String id = register();
		assertTrue(id.length() > 0);
		// A GET has no body, so the recorded line is just the method and the URI.
		assertEquals("GET /register?id=" + id, server.nextRequest());
	}

	@Test
	public void unregistrationTellsTheServerThenRegistersAgain() throws Exception
	{
		GCMIntentService.url_register_online = server.url() + "register?id=";
		// An "unregistered" extra makes the service report the old id with &action=unreg appended.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "old-id"));
		assertEquals("GET /register?id=old-id&action=unreg", server.nextRequest());

		// The service then starts a fresh registration, which is delivered so that the new id gets
		// sent.
		deliver(shadowOf(app).getNextStartedService());
		assertEquals("GET /register?id=" + GCMRegistrar.getRegistrationId(app), server.nextRequest());
	}

	private static Intent message(String text)
	{
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", text);
	}

	private Notification notification()
	{
		// Every push notification uses NUMBRABBLE_NOTIFY, so each message replaces the last and
		// this returns the newest.
		return notifications.getNotification(GCMIntentService.NUMBRABBLE_NOTIFY);
	}

	@Test
	public void messagesBecomeNotificationsOutsideTheGame() throws Exception
	{
		// your_turn carries a sender, a score and a game id; the id goes into the open intent as
		// "id_partida".
		deliver(message("your_turn#Ana#120#42"));
		Notification turn = notification();
		assertEquals(R.drawable.notification, turn.icon);
		assertEquals("It's your turn", shadowOf(turn).getContentTitle());
		assertEquals("Ana already played and scored 120 points.", shadowOf(turn).getContentText());
		Intent open = shadowOf(turn.contentIntent).getSavedIntent();
		assertEquals(FacebookActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("42", open.getStringExtra("id_partida"));
		deliver(message("your_turn#Bea#80#43"));
		// A second turn message has to carry its own game id, 43, not the first one's.
		assertEquals("43", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("id_partida"));

		// challenged, accepted and rejected each take only a sender name and differ only in the
		// text.
		deliver(message("challenged#Bea"));
		assertEquals("Bea has challenged you.", shadowOf(notification()).getContentText());
		deliver(message("accepted#Bea"));
		assertEquals("Bea has accepted your challenge.", shadowOf(notification()).getContentText());
		deliver(message("rejected#Bea"));
		assertEquals("Bea has rejected your challenge.", shadowOf(notification()).getContentText());
		deliver(message("chat#Bea"));
		// For chat, the check is on the ticker text.
		assertEquals("New message from Bea", notification().tickerText);

		deliver(message("promo#Sale#Half price#https://example.com/promo"));
		assertEquals("Sale", shadowOf(notification()).getContentTitle());
		assertEquals("Half price", shadowOf(notification()).getContentText());
		// A promo with a fourth field opens that address instead of the game.
		assertEquals("https://example.com/promo", shadowOf(notification().contentIntent).getSavedIntent().getDataString());

		// A promo without a link opens the game.
		deliver(message("promo#Sale#Half price"));
		assertEquals("Half price", shadowOf(notification()).getContentText());
		assertEquals(FacebookActivity.class.getName(), shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void messagesGoToTheGameWhileItRuns() throws Exception
	{
		// With a game activity built, the messages go to Unity instead.
		Robolectric.buildActivity(UPlayUnityActivity.class).setup();
		deliver(message("your_turn#Ana#120#42"));
		deliver(message("challenged#Bea"));
		deliver(message("chat#Cid"));

		StringBuilder sent = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("UnitySendMessage"))
				sent.append(item.msg).append('\n');
		// Each kind maps to its own "Main Camera" method, in delivery order: your_turn passes the
		// sender to refreshGame, challenged calls refreshList with no argument, and chat passes
		// the sender to refreshChat; no notification is posted.
		assertEquals("UnitySendMessage Main Camera.refreshGame(Ana)\nUnitySendMessage Main Camera.refreshList()\nUnitySendMessage Main Camera.refreshChat(Cid)\n", sent.toString());
		assertNull(notification());
	}
}
