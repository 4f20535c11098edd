/*
 * Stand-in for the Facebook client (com.facebook.android); Facebook's sign-in and graph server
 * can't be had here. It does the client's work against a graph server whose base address is the
 * system property facebook.graph.url (Facebook's graph address by default): sign-in is an
 * activity started for a result, and graph calls and dialogs are HTTP requests with the token.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	private static final String AUTHORIZE_ACTION = "com.facebook.android.AUTHORIZE";
	private static final int AUTHORIZE_ACTIVITY_CODE = 32665;

	private final String appId;
	private String accessToken = null;
	private DialogListener authorizeListener;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId, Context context)
	{
		this.appId = appId;
	}

	private static String getGraphUrl()
	{
		return System.getProperty("facebook.graph.url", "https://graph.facebook.com/");
	}

	public boolean isSessionValid()
	{
		// Only the token is checked; the real client also treats the session as invalid once its
		// expiry time has passed, which is not tracked here.
		return accessToken != null;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener)
	{
		authorizeListener = listener;
		// The real client starts the Facebook app's own sign-in, or falls back to a web dialog,
		// rather than an intent with this action.
		Intent intent = new Intent(AUTHORIZE_ACTION);
		intent.putExtra("client_id", appId);
		intent.putExtra("scope", String.join(",", permissions));
		activity.startActivityForResult(intent, AUTHORIZE_ACTIVITY_CODE);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != AUTHORIZE_ACTIVITY_CODE || authorizeListener == null)
			return;
		String error = data == null ? null : data.getStringExtra("error");
		if (error != null && data.hasExtra("error_code"))
			authorizeListener.onFacebookError(new FacebookError(error, data.getStringExtra("error_type"), data.getIntExtra("error_code", -1)));
		else if (error != null)
			authorizeListener.onError(new DialogError(error));
		else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null)
		{
			accessToken = data.getStringExtra("access_token");
			authorizeListener.onComplete(data.getExtras());
		}
		else
			authorizeListener.onCancel();
	}

	public String request(String graphPath) throws IOException
	{
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws IOException
	{
		Bundle query = new Bundle(params);
		if (accessToken != null)
			query.putString("access_token", accessToken);
		String body = encode(query);
		boolean get = "GET".equals(httpMethod);
		HttpURLConnection connection = (HttpURLConnection) new URL(getGraphUrl() + graphPath + (get ? "?" + body : "")).openConnection();
		connection.setRequestMethod(httpMethod);
		if (!get)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(body.getBytes("UTF-8"));
			}
		}
		try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream())
		{
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				content.write(buffer, 0, n);
			return content.toString("UTF-8");
		}
		finally
		{
			connection.disconnect();
		}
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		Bundle params = new Bundle(parameters);
		params.putString("app_id", appId);
		try
		{
			// The real client shows the dialog to the user in a web view; here it is a POST to
			// dialog/ plus the action, and only the string fields of the JSON answer reach
			// onComplete.
			JSONObject answer = Util.parseJson(request("dialog/" + action, params, "POST"));
			Bundle values = new Bundle();
			for (Iterator<String> keys = answer.keys(); keys.hasNext();)
			{
				String key = keys.next();
				if (answer.get(key) instanceof String)
					values.putString(key, answer.getString(key));
			}
			listener.onComplete(values);
		}
		catch (FacebookError e)
		{
			listener.onFacebookError(e);
		}
		catch (IOException | JSONException e)
		{
			listener.onError(new DialogError(e.getMessage()));
		}
	}

	String logout(Context context) throws IOException
	{
		String response = request("logout", new Bundle(), "POST");
		accessToken = null;
		return response;
	}

	private static String encode(Bundle params) throws IOException
	{
		StringBuilder encoded = new StringBuilder();
		for (String key : params.keySet())
		{
			if (encoded.length() > 0)
				encoded.append('&');
			encoded.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		return encoded.toString();
	}
}
