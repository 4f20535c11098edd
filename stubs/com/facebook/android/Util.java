/*
 * Stand-in for the Facebook client's utilities (com.facebook.android): parses the server's JSON
 * answers.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util
{
	private Util()
	{
	}

	public static JSONObject parseJson(String response) throws JSONException, FacebookError
	{
		// The real parser also accepts bare true or false answers; here they throw JSONException.
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null)
			throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
		return json;
	}
}
