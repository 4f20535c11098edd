/*
 * Drives UPlayUnityActivity under Robolectric and checks each feature the game calls. These are
 * immersive mode and screen-on at start, HTTP GET against LoopbackServer, share choosers,
 * immediate and alarm-scheduled notifications, the come-back alerts, manifest parameters, contact
 * e-mail digests, last location, image picking, the in-app browser and logging. Manifest meta-data
 * is changed through setMetaData before launch(), and ContactsProvider serves the contacts.
 * unityMessages reads back what the activity sent to Unity, which lands in the log under the tag
 * "Unity".
 */
package com.privera.androidtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.privera.LoopbackServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UPlayUnityActivityTest
{
	/**
	 * Only these three bits are compared, by masking, so other system UI flags set by the activity
	 * or the framework do not affect the checks.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Edits the installed package's application meta-data in place; tests call it before launch()
	 * so that the new activity reads the changed value.
	 */
	private static void setMetaData(String name, String value)
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
	}

	/**
	 * setup takes the activity through create, start and resume, so startup work is done when this
	 * returns.
	 */
	private static UPlayUnityActivity launch()
	{
		return Robolectric.buildActivity(UPlayUnityActivity.class).setup().get();
	}

	@Test
	public void startsImmersiveClearsNotificationsAndKeepsTheScreenOn()
	{
		// Posted before launch, so a count of zero afterwards shows that startup cancelled
		// existing notifications.
		notifications.notify(1, new Notification());
		UPlayUnityActivity activity = launch();
		View decor = activity.getWindow().getDecorView();

		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// The bars come back: immersive mode is set again.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void immersiveModeOffByManifest()
	{
		// The value "False", with a capital letter, still turns immersive mode off.
		setMetaData("inmersive_mode", "False");
		UPlayUnityActivity activity = launch();
		// A configuration change is where immersive mode could be reapplied, so one is sent before
		// checking that no bit is set.
		activity.onConfigurationChanged(activity.getResources().getConfiguration());
		assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
	}

	@Test
	public void executeHttpGetEndsEveryLineWithTheSeparator() throws Exception
	{
		try (LoopbackServer server = new LoopbackServer())
		{
			server.answer("/page", "one\ntwo");
			String nl = System.getProperty("line.separator");
			// Every line, the last one included, is followed by the separator, so "one\ntwo"
			// without a trailing newline comes back as one, nl, two, nl.
			assertEquals("one" + nl + "two" + nl, UPlayUnityActivity.executeHttpGet(server.url() + "page"));
		}
	}

	/**
	 * Minimal ResolveInfo for a share target; nonLocalizedLabel gives loadLabel a label without
	 * any resources.
	 */
	private static ResolveInfo app(String packageName)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = packageName;
		return info;
	}

	@Test
	public void shareIntentTargetsEmailAndListsKnownApps()
	{
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// All three packages answer ACTION_SEND with text/plain, so the activity sees them as
		// share targets.
		for (String packageName : new String[] { "com.android.email", "com.whatsapp", "org.example.notes" })
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, app(packageName));
		UPlayUnityActivity activity = launch();

		activity.shareIntent("Subject", "Message");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The chooser's main intent is bound to the e-mail package and carries the message text.
		assertEquals("com.android.email", target.getPackage());
		assertEquals("Message", target.getStringExtra(Intent.EXTRA_TEXT));
		Object[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// Of the other two packages, only the second is offered as an initial intent, with the
		// subject; the third is left out.
		assertEquals(1, initial.length);
		assertEquals("com.whatsapp", ((Intent) initial[0]).getComponent().getPackageName());
		assertEquals("Subject", ((Intent) initial[0]).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void shareImageIntentSendsTheFile()
	{
		UPlayUnityActivity activity = launch();
		activity.shareImageIntent("Subject", "Message", "/sdcard/shot.png", "Share the picture");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share the picture", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", target.getType());
		assertEquals(Uri.parse("file:///sdcard/shot.png"), target.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void createNotificationPostsOneThatOpensTheActivity()
	{
		UPlayUnityActivity activity = launch();
		long now = System.currentTimeMillis();
		// The four-argument overload posts at once; the 60 seconds only move the notification's
		// time to now plus 60,000 ms, checked within 1,000 ms.
		activity.createNotification("Ticker", "Title", "Content", 60);

		Notification notification = shadowOf(notifications).getNotification(UPlayUnityActivity.NOTIFICATION_ID);
		assertEquals("Title", shadowOf(notification).getContentTitle());
		assertEquals("Content", shadowOf(notification).getContentText());
		assertEquals(now + 60000, notification.when, 1000);
		assertEquals(UPlayUnityActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void scheduledNotificationIsPostedByAlarmReceiver()
	{
		UPlayUnityActivity activity = launch();
		long now = System.currentTimeMillis();
		// The overload with a string id schedules an alarm instead: 3,600 seconds means now plus
		// 3,600,000 ms.
		activity.createNotification("Come back", "Your island waits", 3600, "7");

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(now + 3600000, alarm.triggerAtTime, 1000);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());

		// The shadow alarm manager only records the alarm, so the saved broadcast is handed to the
		// receiver directly.
		new AlarmReceiver().onReceive(app, broadcast);
		Notification notification = shadowOf(notifications).getNotification(UPlayUnityActivity.NOTIFICATION_ID);
		assertEquals("Come back", shadowOf(notification).getContentTitle());
		assertEquals("Your island waits", shadowOf(notification).getContentText());
		assertEquals(UPlayUnityActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alertsScheduleOnPauseAndCancelOnResume()
	{
		ActivityController<UPlayUnityActivity> controller = Robolectric.buildActivity(UPlayUnityActivity.class).setup();
		// Alerts are created after setup, so the first pause is the one that schedules.
		controller.get().createAlerts("We miss you", "Come back and play");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		long now = System.currentTimeMillis();
		controller.pause();
		assertEquals(1, alarms.getScheduledAlarms().size());
		// 86,400 s × 1000 = 86,400,000 ms after the pause, within 1,000 ms.
		assertEquals(now + Alerts.DELAY_SECONDS * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime, 1000);
		assertEquals("We miss you", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("title"));

		controller.resume();
		// Resume cancels with a matching PendingIntent, leaving no alarm.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void getManifestParamStripsNumAndGivesEmptyWhenMissing()
	{
		UPlayUnityActivity activity = launch();
		assertEquals("123456789012345", activity.getManifestParam("facebook_app_id"));
		assertEquals("true", activity.getManifestParam("inmersive_mode"));
		// A name that is not in the manifest gives an empty string, not null.
		assertEquals("", activity.getManifestParam("no_such_param"));
	}

	@Test
	public void checkExpansionFilesFollowsTheManifest()
	{
		assertEquals(false, launch().checkExpansionFiles());
		setMetaData("has_expansion_files", "true");
		// The default is false; once the meta-data says "true", a new activity answers true.
		assertEquals(true, launch().checkExpansionFiles());
	}

	/** Contacts 1 and 2 are visible; each has its e-mail rows. */
	public static class ContactsProvider extends ContentProvider
	{
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// The contacts list query returns ids 1 and 2; any other URI is taken as the e-mail
			// query for one contact.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
			{
				MatrixCursor contacts = new MatrixCursor(new String[] { ContactsContract.Contacts._ID });
				contacts.addRow(new Object[] { "1" });
				contacts.addRow(new Object[] { "2" });
				return contacts;
			}
			MatrixCursor emails = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.DATA });
			// The contact id has to come as the first selection argument; id 1 has two rows, one
			// of them with spaces and capitals, and every other id has one row.
			if (selectionArgs[0].equals("1"))
			{
				emails.addRow(new Object[] { " Alice@Example.COM " });
				emails.addRow(new Object[] { "bob@example.com" });
			}
			else
				emails.addRow(new Object[] { "dave@example.com" });
			return emails;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	@Test
	public void getContactsHashesEachAddress()
	{
		// Registered under ContactsContract.AUTHORITY, so the app's content resolver sends contact
		// queries here.
		Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
		// One value per e-mail row, three in all, and assertArrayEquals also checks their order.
		assertArrayEquals(new String[] { "c160f8cc69a4f0bf2b0362752353d060", "4b9bb80620f03eb3719e0a061c14283d", "6c1265401f75f9840d9c267655954800" },
				launch().getContacts());
	}

	@Test
	public void getLastKnownLocationGivesLatitudeAndLongitude()
	{
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the answer is the empty string.
		for (String provider : locations.getAllProviders())
			shadowOf(locations).setProviderEnabled(provider, false);
		UPlayUnityActivity activity = launch();
		assertEquals("", activity.getLastKnownLocation());

		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(28.5);
		location.setLongitude(-16.25);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		// Latitude and longitude are joined by one space, each as Java prints a double: 28.5 and
		// -16.25.
		assertEquals("28.5 -16.25", activity.getLastKnownLocation());
	}

	@Test
	public void pickedImageGoesToUnityAsBase64()
	{
		UPlayUnityActivity activity = launch();
		activity.startSearchingImage();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		Uri image = Uri.parse("content://media/external/images/media/5");
		// Seven bytes encode to 12 Base64 characters; Base64.DEFAULT also adds a trailing newline,
		// and the expected text uses the same call.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(bytes));
		// The picked URI comes back as the result data; the activity reads it through the content
		// resolver, which serves the registered stream.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		// The encoded image reaches Unity through mobileIntegration.pickImageCallback and is seen
		// as a "Unity" log line.
		assertTrue(unityMessages().contains("UnitySendMessage mobileIntegration.pickImageCallback(" + Base64.encodeToString(bytes, Base64.DEFAULT) + ")"));
	}

	@Test
	public void getVersionCodeIsTheManifests()
	{
		assertEquals(1, launch().getVersionCode());
	}

	@Test
	public void showBrowserShowsAPopupLoadingTheAddress()
	{
		launch().showBrowser("https://example.com/news");
		// The browser is a PopupWindow whose content view is a WebView.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertEquals("https://example.com/news", shadowOf((WebView) popup.getContentView()).getLastLoadedUrl());
	}

	@Test
	public void sayHeyLogs()
	{
		launch().sayHey();
		assertTrue(unityMessages().contains("Hey!"));
	}

	/**
	 * Gathers the message text of every log entry under the tag "Unity", where both the activity's
	 * logs and its UnitySendMessage calls appear.
	 */
	static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}
}
