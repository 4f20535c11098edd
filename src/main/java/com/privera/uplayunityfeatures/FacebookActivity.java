/*
 * Wraps the Facebook Android SDK inside the Unity activity to log in and out, read the user's
 * profile and friend list, and open feed and app-request dialogs. Most calls return at once. Their
 * outcomes are exposed through fields that callers poll (status_login, status_post,
 * status_request), which listeners update later. onCreate must run first, because it builds the
 * Facebook object from the facebook_app_id manifest value and every other method uses it. Friend
 * data lives in three parallel arrays that getFriends fills and the index getters read. The
 * activity is also the target of game notifications, which pass a game id as an extra.
 */
package com.privera.uplayunityfeatures;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.privera.androidtracker.UPlayUnityActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookActivity extends UPlayUnityActivity {	    
	/**
	 * Codes returned by getStatusLogin. A Facebook error yields LOGIN_FACEBOOKERROR plus the SDK
	 * error code (code 5 gives 10005), except code 2, which maps to
	 * LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE.
	 */
	private static final int LOGIN_INPROGRESS = 1;    
    private static final int LOGIN_OK = 0;
    private static final int LOGIN_PENDING = 6;
    private static final int LOGIN_CANCEL = 2;
    private static final int LOGIN_DIALOGERROR = 4;
    private static final int LOGIN_FACEBOOKERROR = 10000;
    private static final int LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE = 7;
    private static final int LOGOUT_INPROGRESS = 5;
    private static final int LOGOUT_OK = -1;
    private static String ID_APP = "";
    private boolean status_post, status_request;
    private int status_login;
    private Facebook facebook;
    /**
     * volatile because getFriendsAsync writes it on a worker thread while getFriendsNumber reads
     * it from the caller's thread.
     */
    private volatile boolean friends_loading = false;
    /**
     * Parallel arrays: index i in each describes the same friend, in the order the friend list
     * returned them. They stay null until the first successful getFriends.
     */
    public String[] friends_name_result;
    public String[] friends_id_result;
    public String[] friends_photo_result;
    
    /**
     * Stored in default shared preferences, so getAccessToken can return it in a later session.
     * getAccessToken returns an empty string if no token was ever saved.
     */
    private void save( String token ) {
        PreferenceManager.getDefaultSharedPreferences( this ).
        edit().putString( "Token", token ).commit();
    }
    
    public String getAccessToken() {
        return PreferenceManager.getDefaultSharedPreferences( this ).
        getString( "Token", "" );
    }
    
    /**
     * The index must be below getFriendsNumber. An out-of-range index, or arrays that were never
     * loaded, throws.
     */
    public String getFriendID(int friend) {
        return friends_id_result[friend];
    }
    
    public String getFriendName(int friend) {
        return friends_name_result[friend];
    }
    
    public String getFriendPhoto(int friend) {
        return friends_photo_result[friend];
    }
    
    /**
     * Makes a blocking Graph request for me/friends, so getFriendsAsync runs it off the calling
     * thread. It fills the arrays and returns 'id,photoURL' pairs joined by '#'; for friends 1 and
     * 2 that gives '1,<url1>#2,<url2>'. It returns an empty string without a valid session or when
     * the request fails.
     */
    public String getFriends() {
    	friends_loading = true;
        String result = "";
    	if ( facebook.isSessionValid() ) {
            try {
                JSONObject json = Util.parseJson(facebook.request("me/friends"));
                JSONArray friends = json.getJSONArray("data");

                // All three arrays are replaced before the loop fills them. friends_loading, set
                // on entry, keeps getFriendsNumber at -1 while entries are still null.
                friends_name_result = new String[friends.length()];
                friends_id_result = new String[friends.length()];
                friends_photo_result = new String[friends.length()];

                for (int i = 0; i < friends.length(); i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    String name = friend.getString("name");
                    String id = friend.getString("id");
                    String photo = "http://graph.facebook.com/"+id+"/picture";
                    friends_name_result[i] = name;
                    friends_id_result[i] = id;
                    friends_photo_result[i] = photo;
                    
                    if ( result != "" ) {
                    	result += "#";
                    }
                    
                    result += id+","+photo;                    
                }
                
                // Cleared only after every entry has been written.
                friends_loading = false;
            } catch (MalformedURLException e) {
                Log.e("FacebookPlugin","MalformedURLException");
            } catch (IOException e) {
                Log.e("FacebookPlugin","IOException");
            } catch (FacebookError e) {   
            	Log.e("FacebookPlugin","FacebookError");
            } catch (JSONException e) {
                Log.e("FacebookPlugin","JSONException");
            } catch (Exception e) {
                Log.e("FacebookPlugin",e.getMessage());
            }    			
        }        
        return result;
    }
    
    public void getFriendsAsync() {
        Thread myThread = new Thread() {
            public void run() {
            	getFriends();
            }
        };        
        myThread.start();    	    	
    }
    
    /**
     * Returns -1 while a load is running or before any load. Callers poll this after
     * getFriendsAsync until it returns a count.
     */
    public int getFriendsNumber() {
        if ( !friends_loading && friends_id_result != null ) {
            return friends_id_result.length;
        } else {
            return -1;
        }
    }
    
    /**
     * Reads the game id put on the intent by a notification tap. Returns an empty string when the
     * activity was started some other way.
     */
    public String getIDPartida() {
    	String id_partida = getIntent().getStringExtra( "id_partida" );
    	if ( id_partida == null ) 
    		id_partida = "";
    	return id_partida;
    }
    
    /**
     * Makes a blocking profile request and returns 'id,name,email,photoURL'. The email part is
     * empty when the field is absent, because optString is used. The whole result is empty without
     * a valid session or when the call fails.
     */
    public String getMe() {
        String result = new String();
        if ( facebook.isSessionValid() ) {        	            
            try {    			
                JSONObject json = Util.parseJson(facebook.request("me"));
                String name = json.getString("name");
                String id = json.getString("id");
                String email = json.optString("email");
                String photo = "http://graph.facebook.com/"+id+"/picture";
               
                result = id+","+name+","+email+","+photo;
            } catch (MalformedURLException e) {
            	Log.e("FacebookPlugin","MalformedURLException");
            } catch (IOException e) {
            	Log.e("FacebookPlugin","IOExceptionN");
            } catch (FacebookError e) {
            	Log.e("FacebookPlugin","FacebookError");
            } catch (JSONException e) {
                Log.e("FacebookPlugin","JSONException");
            }
        }
        return result;
    }   
  
    /**
     * LOGIN_PENDING is set only in onCreate. The first poll resolves it from the saved session
     * into LOGIN_OK or LOGOUT_OK, so later polls see a definite state.
     */
    public int getStatusLogin() { 
        if ( status_login == LOGIN_PENDING ) {
            if ( isSessionValid() ) {
                status_login = LOGIN_OK;
            } else {
                status_login = LOGOUT_OK;
            }
        }
        return status_login;
    }
    
    public boolean getStatusPost() {
        return status_post;
    }
    
    public boolean getStatusRequest() {
        return status_request;
    }
    
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
    
    public boolean isSessionValid() {
        return facebook.isSessionValid();
    }
   
    /**
     * authorize shows UI, so it runs on the UI thread. The status becomes LOGIN_INPROGRESS
     * immediately, and one of the listener callbacks sets the final value.
     */
    public void login() {
        runOnUiThread(new Runnable() {
            public void run() {
                status_login = LOGIN_INPROGRESS; 
                facebook.authorize(FacebookActivity.this, 
                	new String[] { "email", "publish_actions", "status_update" },
                	new Facebook.DialogListener() {
                        public void onCancel() {
                            status_login = LOGIN_CANCEL;
                            Log.e("onFacebookPlugin","onCancel");
                        }
                        public void onComplete(Bundle values) {
                            status_login = LOGIN_OK;
                            Log.e("FacebookPlugin","logado");
                            String token = facebook.getAccessToken();
                            save( token );
                        }
                        public void onError(DialogError e) {
                            status_login = LOGIN_DIALOGERROR;
                            Log.e("FacebookPlugin","DialogError");
                        }
                        public void onFacebookError(FacebookError e) {
                            if (e.getErrorCode() == 2) {
                                status_login = LOGIN_FACEBOOK_TEMPORARILY_UNAVAILABLE;
                            } else {
                                status_login = LOGIN_FACEBOOKERROR + e.getErrorCode();
                            }
                            Log.e("FacebookPlugin",e.toString());
                        }
                    });
            }
        });       
    }

    
    /**
     * Runs asynchronously. Only onComplete moves the status to LOGOUT_OK; the error callbacks only
     * log.
     */
    public void logout() {
        status_login = LOGOUT_INPROGRESS;
        AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
        mAsyncRunner.logout(getApplicationContext(), new AsyncFacebookRunner.RequestListener() {
            public void onComplete(String response, Object state) {
            	status_login = LOGOUT_OK;
            	Log.e("FacebookPlugin","logout");
            }
            public void onIOException(IOException e, Object state) {
            	Log.e("FacebookPlugin","IOException");
            }
            public void onFileNotFoundException(FileNotFoundException e,
                    Object state) {
            	Log.e("FacebookPlugin","FileNotFoundException");
            }
            public void onMalformedURLException(MalformedURLException e,
                    Object state) {
            	Log.e("FacebookPlugin","MalformedURLException");
            }
            public void onFacebookError(FacebookError e, Object state) {
            	Log.e("FacebookPlugin","FacebookError");
            }
        });       
    }

    /**
     * Hands the login activity's result to the SDK so that the authorize listener set up in login
     * can fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ID_APP is static, so it holds the app id read by the most recently created instance.
        ID_APP = getManifestParam("facebook_app_id");        
        facebook = new Facebook(ID_APP,this);        
        status_login = LOGIN_PENDING;
        status_post = false;
        status_request = false;     
    }
    
    /**
     * Sets status_post to true only when the dialog returns a post_id, and to false otherwise.
     */
    private class PostDialogListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
            final String postId = values.getString("post_id");
            if (postId != null) {
            	status_post = true;
                Log.e("FacebookPlugin","post");
            } else {
            	status_post = false;
                Log.d("FacebookPlugin", "No wall post made");
            }
        }
    }
    
    /**
     * Sets status_request to true only when the dialog returns a 'request' value, and to false
     * otherwise.
     */
    private class RequestDialogListener extends BaseDialogListener {
        public void onComplete(Bundle values) {
            final String requestId = values.getString("request");
            if (requestId != null) {
            	status_request = true;
                Log.e("FacebookPlugin","request");
            } else {
            	status_request = false;
                Log.d("FacebookPlugin", "No request made");
            }
        }
    }
    
    /**
     * Opens the feed dialog on the UI thread. Without a valid session it does nothing and leaves
     * status_post at its previous value.
     */
    public void post(final String link,final String description) {    
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle postParams = new Bundle();
                    postParams.putString("link",link);
                    postParams.putString("description",description);
                    facebook.dialog(FacebookActivity.this, "feed", postParams, new PostDialogListener());
                }
            });
        }
    }
    
    /**
     * Same as the two-argument post, but 'to' targets the given friend's id.
     */
    public void post(final String id_amigo,final String link,final String description) {    
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle postParams = new Bundle();
                    postParams.putString("to", id_amigo);
                    postParams.putString("link",link);
                    postParams.putString("description",description);
                    facebook.dialog(FacebookActivity.this, "feed", postParams, new PostDialogListener());
                    Log.e("FacebookPlugin","post_amigo");
                }
            });
        }
    }
    
    /**
     * Posts through a direct, blocking Graph API call with no dialog. The outcome is only logged
     * and never recorded in status_post.
     */
    public void postOnUserBehalf(final String link,final String description) {
        if ( facebook.isSessionValid() ) {
            try {
                Bundle parameters = new Bundle();
                parameters.putString("link", link);
                parameters.putString("description",description);
                facebook.request("me/feed", parameters, "POST");
                Log.e("FacebookPlugin","postOnUserBehalf");
            } catch (FileNotFoundException e) {
            	Log.e("FacebookPlugin","FileNotFoundException");
            } catch (MalformedURLException e) {
            	Log.e("FacebookPlugin","MalformedURLException");
            } catch (IOException e) {
            	Log.e("FacebookPlugin","IOException");
            }
        }
    }
    
    /**
     * App-request dialog with a fixed message. The result reaches status_request through
     * RequestDialogListener.
     */
    public void request() {    
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("message", "hola");
                    facebook.dialog(FacebookActivity.this, "apprequests", params, new RequestDialogListener());
                    
                }
            });
        }
    }
    
    public void request(final String id_amigo) {    
        if ( facebook.isSessionValid() ) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Bundle params = new Bundle();
                    params.putString("message", "hola");
                    params.putString("to", id_amigo);
                    facebook.dialog(FacebookActivity.this, "apprequests", params, new RequestDialogListener());
                }
            });
        }
    }
    
    /**
     * Returns the lowercase hex of the UTF-8 bytes, two digits per byte; 'A' gives '41'. A
     * negative byte prints as its unsigned value, so 'é' (bytes 0xC3 0xA9) gives 'c3a9'. Returns
     * an empty string if the encoding is unsupported.
     */
    public String toHex(String arg) {
        String result = "";
        try 
        { 
        	byte[] bytes = arg.getBytes("UTF8");     
        	for( int i = 0; i < bytes.length; i++ ) 
        	{ 
        		result += String.format("%02x", bytes[i]); 
        	} 
        } 
        catch(UnsupportedEncodingException e) 
        { 
        } 
        return result;
    }
}
