/*
 * Drives FacebookActivity under Robolectric against a LoopbackServer that plays the graph server,
 * checking each call by the request line the server recorded (graph.nextRequest) and by the answer
 * body queued with graph.answer. Each test gets a fresh activity and server from launch(), and
 * signs in first through signIn, which feeds a result to the activity's pending
 * startActivityForResult. Calls that run on another thread, logout and getFriendsAsync, are
 * awaited by polling for up to 100 × 50 ms, about five seconds, before asserting.
 */
package com.privera.uplayunityfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.privera.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookActivityTest
{
	private LoopbackServer graph;
	private FacebookActivity activity;

	@Before
	public void launch() throws Exception
	{
		graph = new LoopbackServer();
		// The Facebook client reads this property on every request, so all graph calls in a test
		// reach the loopback server; clearing it in stop makes later code fall back to the public
		// graph address.
		System.setProperty("facebook.graph.url", graph.url());
		activity = Robolectric.buildActivity(FacebookActivity.class).setup().get();
	}

	@After
	public void stop()
	{
		graph.close();
		System.clearProperty("facebook.graph.url");
	}

	/** Calls login() as the game does and answers the sign-in with the result and extras given. */
	private Intent signIn(int resultCode, Intent data)
	{
		activity.login();
		// login() leaves the sign-in activity pending, with status 1, until receiveResult hands
		// the result back to the activity under the same request code.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, activity.getStatusLogin());
		shadowOf(activity).receiveResult(signIn.intent, resultCode, data);
		return signIn.intent;
	}

	private void logIn()
	{
		signIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN"));
	}

	@Test
	public void loginOpensTheSessionAndSavesTheToken()
	{
		assertEquals(-1, activity.getStatusLogin());
		Intent signIn = signIn(Activity.RESULT_OK, new Intent().putExtra("access_token", "TOKEN"));
		// These are the extras the Facebook client puts on its sign-in intent, so they check the
		// app id and the permissions, joined by commas, that the activity asks for.
		assertEquals("123456789012345", signIn.getStringExtra("client_id"));
		assertEquals("email,publish_actions,status_update", signIn.getStringExtra("scope"));
		assertEquals(0, activity.getStatusLogin());
		assertTrue(activity.isSessionValid());
		assertEquals("TOKEN", activity.getAccessToken());
	}

	@Test
	public void loginFailuresSetTheirStatus()
	{
		// Each case takes its own branch of the client's authorizeCallback: cancel with no data
		// reaches onCancel (2), an error without error_code reaches onError (4), and an error with
		// a code reaches onFacebookError, where code 2 gives 7 and code 190 gives 10190.
		signIn(Activity.RESULT_CANCELED, null);
		assertEquals(2, activity.getStatusLogin());
		signIn(Activity.RESULT_OK, new Intent().putExtra("error", "network"));
		assertEquals(4, activity.getStatusLogin());
		signIn(Activity.RESULT_OK, new Intent().putExtra("error", "unavailable").putExtra("error_code", 2));
		assertEquals(7, activity.getStatusLogin());
		signIn(Activity.RESULT_OK, new Intent().putExtra("error", "denied").putExtra("error_code", 190));
		assertEquals(10190, activity.getStatusLogin());
		// No sign-in in this test succeeded, so no token was ever kept.
		assertFalse(activity.isSessionValid());
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		logIn();
		activity.logout();
		// The token goes in the form-encoded POST body, not in the URL, because the client only
		// builds a query string for GET.
		assertEquals("POST /logout access_token=TOKEN", graph.nextRequest());
		// The logout listener runs on the runner's own thread, so the status is polled until it
		// drops back to -1 or the five seconds run out.
		for (int i = 0; i < 100 && activity.getStatusLogin() != -1; i++)
			Thread.sleep(50);
		assertEquals(-1, activity.getStatusLogin());
		assertFalse(activity.isSessionValid());
	}

	@Test
	public void getMeGivesIdNameEmailPhoto() throws Exception
	{
		// With no session yet, getMe gives an empty string rather than a request.
		assertEquals("", activity.getMe());
		logIn();
		graph.answer("/me", "{\"id\":\"7\",\"name\":\"Ana\",\"email\":\"ana@example.com\"}");
		assertEquals("7,Ana,ana@example.com,http://graph.facebook.com/7/picture", activity.getMe());
		assertEquals("GET /me?access_token=TOKEN", graph.nextRequest());

		graph.answer("/me", "{\"id\":\"8\",\"name\":\"Bo\"}");
		// An answer without email leaves that field empty, hence the two commas in a row.
		assertEquals("8,Bo,,http://graph.facebook.com/8/picture", activity.getMe());

		graph.answer("/me", "{\"error\":{\"message\":\"expired\",\"type\":\"OAuthException\",\"code\":190}}");
		// An error object makes the client's JSON parser throw FacebookError, and getMe then gives
		// an empty string.
		assertEquals("", activity.getMe());
	}

	@Test
	public void friendsAreListedAndKept() throws Exception
	{
		logIn();
		graph.answer("/me/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Ana\"},{\"id\":\"9\",\"name\":\"Bea\"}]}");
		// -1 means no friend list has been loaded yet.
		assertEquals(-1, activity.getFriendsNumber());
		// Each friend is id and photo URL joined by a comma, and friends are joined by '#'; the
		// list is also kept, so the indexed getters below read position 1, Bea, without another
		// request.
		assertEquals("7,http://graph.facebook.com/7/picture#9,http://graph.facebook.com/9/picture", activity.getFriends());
		assertEquals(2, activity.getFriendsNumber());
		assertEquals("9", activity.getFriendID(1));
		assertEquals("Bea", activity.getFriendName(1));
		assertEquals("http://graph.facebook.com/9/picture", activity.getFriendPhoto(1));

		graph.answer("/me/friends", "{\"data\":[{\"id\":\"5\",\"name\":\"Cid\"}]}");
		// The async load replaces the kept list, so the loop waits until the count changes from 2
		// to 1.
		activity.getFriendsAsync();
		for (int i = 0; i < 100 && activity.getFriendsNumber() != 1; i++)
			Thread.sleep(50);
		assertEquals("Cid", activity.getFriendName(0));
	}

	@Test
	public void postsGoThroughTheFeedDialog() throws Exception
	{
		logIn();
		graph.answer("/dialog/feed", "{\"post_id\":\"7_1\"}");
		activity.post("https://example.com", "Play with me");
		assertTrue(graph.nextRequest().startsWith("POST /dialog/feed "));
		// The answer has a post_id, which getStatusPost reports as true; the empty answer below
		// gives false.
		assertTrue(activity.getStatusPost());

		graph.answer("/dialog/feed", "{}");
		activity.post("9", "https://example.com", "Your turn");
		// The three-argument post adds the friend id as the to parameter of the same dialog.
		assertTrue(graph.nextRequest().contains("to=9"));
		assertFalse(activity.getStatusPost());
	}

	@Test
	public void postOnUserBehalfPostsToTheFeed() throws Exception
	{
		logIn();
		activity.postOnUserBehalf("https://example.com", "New record");
		String request = graph.nextRequest();
		assertTrue(request.startsWith("POST /me/feed "));
		// URLEncoder writes the space as +, which is why the description reads New+record.
		assertTrue(request.contains("description=New+record"));
		assertTrue(request.contains("access_token=TOKEN"));
	}

	@Test
	public void requestsGoThroughTheAppRequestsDialog() throws Exception
	{
		logIn();
		graph.answer("/dialog/apprequests", "{\"request\":\"55\"}");
		activity.request();
		// request() with no friend id still sends a message, and it is hola.
		assertTrue(graph.nextRequest().contains("message=hola"));
		assertTrue(activity.getStatusRequest());

		graph.answer("/dialog/apprequests", "{\"error\":{\"message\":\"no\",\"type\":\"OAuthException\",\"code\":100}}");
		activity.request("9");
		assertTrue(graph.nextRequest().contains("to=9"));
		assertTrue(activity.getStatusRequest());
	}

	@Test
	public void isOnlineFollowsTheNetwork()
	{
		assertTrue(activity.isOnline());
		// Clearing the shadow's active network is what makes isOnline report false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
	}

	@Test
	public void getIDPartidaComesFromTheLaunchingIntent()
	{
		// The default launch intent has no id_partida extra, which gives an empty string.
		assertEquals("", activity.getIDPartida());
		Intent intent = new Intent().putExtra("id_partida", "42");
		assertEquals("42", Robolectric.buildActivity(FacebookActivity.class, intent).setup().get().getIDPartida());
	}

	@Test
	public void toHexWritesTwoDigitsAByte()
	{
		// Each UTF-8 byte becomes two lowercase hex digits: newline is 0a (leading zero kept), A
		// is 41, and ñ takes two bytes, c3 b1.
		assertEquals("0a41c3b1", activity.toHex("\nAñ"));
	}
}
