/*
 * Receives push callbacks from the GCM client library and turns each one into a server call, an
 * in-game refresh or a status-bar notification. Registration and unregistration append the
 * registration id to a base URL and send a GET request to it on a background thread through
 * URLCall. That base URL is read once from the ONLINEGAME_PREFS preferences and then cached in a
 * static field. Incoming messages are '#'-separated strings whose first field picks the kind. When
 * a UPlayUnityActivity is the current Unity activity, most kinds go to the game object "Main
 * Camera" instead of being posted. Otherwise one notification with a fixed id is posted.
 */
package com.privera.numberisland;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.privera.androidtracker.R;
import com.privera.androidtracker.UPlayUnityActivity;
import com.privera.uplayunityfeatures.FacebookActivity;

import java.net.URI;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GCMIntentService extends GCMBaseIntentService {
		
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String C2DM_MESSAGE_EXTRA = "message";
	/**
	 * Fixed id passed to notify. Reusing it means each new notification from this service replaces
	 * the previous one, so at most one is shown.
	 */
	public static final int NUMBRABBLE_NOTIFY = 123;
    /**
     * Base URL shared by registration and unregistration. It is null until first read from
     * preferences and then kept for the life of the process. If the preference is absent it
     * becomes the empty string, so the request URL is just the id and any suffix.
     */
    public static String url_register_online = null;	
	public static final String C2DM_SENDER = "YOUR_GCM_SENDER_ID";
    public static final String TAG = "unity";
    public String game_name = "Number Island";
		
	public GCMIntentService() {
	    super();  
	}        
	
	/**
	 * Returns at once and runs the GET request on a new thread. The response is ignored, and any
	 * failure, including a malformed URL, is only printed, so the caller never learns the outcome.
	 */
	public static void URLCall(final String url) { 
		Log.e( "Unity", "URLCall -----> "+url );
		
		Runnable runnable = new Runnable()
		{    	    		
    		public void run()
        	{    	      		      		    		
	    		try
	    	    {	    			
	    			HttpClient httpclient = new DefaultHttpClient();
	    			HttpGet httpget = new HttpGet();
	    			httpget.setURI(new URI(url));
	    			httpclient.execute(httpget);	
	    			// Each call builds its own client, so its connection manager is shut down as
	    			// soon as the single request finishes.
	    			httpclient.getConnectionManager().shutdown();
	    			
	    	    }
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
        	}
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
	}
		
    /**
     * The id is appended with no separator: for base B and id X the request goes to B immediately
     * followed by X. The stored URL must therefore already end where the id belongs.
     */
    private void handleRegistration(final Context context, String regId) {
    	if ( url_register_online == null )
    		url_register_online = context.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE).getString("url_register_online", "");
    	Log.e( "Unity", "handleRegistration id="+url_register_online+regId );
    	URLCall( url_register_online+regId );
    }

    private void handleUnregistration(final Context context, String regId) {
    	if ( url_register_online == null )
    		url_register_online = context.getSharedPreferences("ONLINEGAME_PREFS", Context.MODE_PRIVATE).getString("url_register_online", "");
    	Log.e( "Unity", "handleUnregistration" );
    	// The '&' joins onto a query string that the stored base URL is expected to already
    	// contain.
    	URLCall( url_register_online+regId+"&action=unreg" );
    	Log.e( "Unity", "handleUnregistration id="+GCMRegistrar.getRegistrationId( this ) );
        GCMRegistrar.register(this, C2DM_SENDER); 
    }
    
    /**
     * The 'message' extra is split on '#' into kind, then a name or title, then a score or text,
     * then a link (promo) or game id. For example, 'your_turn#Ann#42#7' with the game in front
     * calls refreshGame with 'Ann'. Otherwise the same message posts 'Ann already played and
     * scored 42 points.' and opens FacebookActivity with id_partida '7'. An unknown kind, or an
     * empty message (split gives one empty field), keeps the default 'It's your turn' texts.
     */
    public void handleMessage(Context context, Intent intent) {        
        String message = intent.getExtras().getString(C2DM_MESSAGE_EXTRA);
        Log.e( "Unity", "handleMessage="+message );
        Activity currentActivity = UnityPlayer.currentActivity;        
        String[] parts = message.split("#");
        if ( parts.length >= 1) {
            int icon = R.drawable.notification;
            CharSequence tickerText = "It's your turn";
            long when = System.currentTimeMillis();
            CharSequence contentTitle = game_name;
            CharSequence contentText = "It's your turn";
            // A promo is never forwarded to the game. Field 1 sets both the title and the ticker,
            // and field 2 sets the body.
            if ( parts[0].equals( "promo" ) ) {
            	if ( parts.length >= 2 ) {
            		tickerText = parts[1];
            		contentTitle = parts[1];
            	}
            	if ( parts.length >= 3 ) {
            		contentText = parts[2];
            	}
            } else if ( parts[0].equals( "your_turn" ) ){
            	String OponentName = "rival";
            	String OponentScore = "-";
            	if ( parts.length >= 2 ) {
            		OponentName = parts[1];
            	}
            	// With the game in front, the opponent name goes to refreshGame and no
            	// notification is posted. The score is read only for the notification text.
            	if ( currentActivity != null && currentActivity instanceof UPlayUnityActivity) {
                	UnityPlayer.UnitySendMessage("Main Camera", "refreshGame", OponentName);
            		return;
            	} else {
                	if ( parts.length >= 3 ) {
                		OponentScore = parts[2];
                	}
                	contentTitle = "It's your turn";
                	tickerText = "It's your turn";
                	contentText = OponentName + " already played and scored "+OponentScore+" points.";
            	}
            } else if ( parts[0].equals("challenged")) {
            	// Challenge, accept and reject messages all call refreshList with an empty
            	// argument when the game is in front. Otherwise each posts a notification naming
            	// the opponent, who defaults to 'rival'.
            	if ( currentActivity != null && currentActivity instanceof UPlayUnityActivity) {
                	UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
                	return;
            	} else {
                	String OponentName = "rival";
                	if ( parts.length >= 2 ) {
                		OponentName = parts[1];
                	}
	            	tickerText = "New challenge";
	            	contentTitle = game_name;
	            	contentText = OponentName + " has challenged you.";
            	}
            } else if ( parts[0].equals("accepted")) {
            	if ( currentActivity != null && currentActivity instanceof UPlayUnityActivity) {
                	UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
                	return;
            	} else {
                	String OponentName = "rival";
                	if ( parts.length >= 2 ) {
                		OponentName = parts[1];
                	}
	            	tickerText = "Challenge accepted";
	            	contentTitle = game_name;
	            	contentText = OponentName + " has accepted your challenge.";
            	}
            } else if ( parts[0].equals("rejected")) {
            	if ( currentActivity != null && currentActivity instanceof UPlayUnityActivity) {
                	UnityPlayer.UnitySendMessage("Main Camera", "refreshList", "");
                	return;
            	} else {	
                	String OponentName = "rival";
                	if ( parts.length >= 2 ) {
                		OponentName = parts[1];
                	}
	            	tickerText = "Challenge rejected";
	            	contentTitle = game_name;
	            	contentText = OponentName + " has rejected your challenge.";
            	}
            } else if ( parts[0].equals("chat")) {            	
            	// The name is read before the branch because both the in-game refreshChat call and
            	// the notification text use it.
            	String OponentName = "rival";
            	if ( parts.length >= 2 ) {
            		OponentName = parts[1];
            	}
            	if ( currentActivity != null && currentActivity instanceof UPlayUnityActivity) {
                	UnityPlayer.UnitySendMessage("Main Camera", "refreshChat", OponentName);
            		return;
            	} else {
            		tickerText = "New message from "+OponentName;
            		contentTitle = game_name;
            		contentText = OponentName + " sent you a new message.";
            	}        
            }
            
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                               
            Notification notification = new Notification(icon, tickerText, when);
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;  
            // Custom LED colour and blink timing of 300 ms on and 1000 ms off.
            // FLAG_ONLY_ALERT_ONCE stops a replacement under the same id from sounding again while
            // the earlier one is still shown. FLAG_AUTO_CANCEL removes the notification when it is
            // tapped.
            notification.ledARGB = 0xff3fb8db;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            Intent notificationIntent;
            // A promo with a fourth field opens that field as a URI with ACTION_VIEW. Every other
            // message opens FacebookActivity, passing a fourth field as id_partida, which
            // getIDPartida reads back there.
            if ( parts[0].equals( "promo" ) && parts.length >= 4 ) {
            	notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[3]) );
            } else {
            	notificationIntent = new Intent(context, FacebookActivity.class);
            	notificationIntent.setClass(context, FacebookActivity.class);
            	if ( parts.length >= 4 ) {
            		notificationIntent.putExtra( "id_partida", parts[3] );
            	}
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras, so the latest notification's game id is the one delivered.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
            
            notificationManager.notify(NUMBRABBLE_NOTIFY, notification);
        }
    }
    
    /**
     * Errors reported by the GCM library are dropped without logging.
     */
    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        handleMessage(context, intent);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        handleRegistration(context, regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {        
        handleUnregistration( context, regId );
    }

}
