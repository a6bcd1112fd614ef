/*
 * Handles GCM callbacks from the library's base service. A new registration id is handed to native
 * code, and each incoming message's "msg" extra goes to native code and is also shown as a
 * status-bar notification that opens MainActivity.
 */
package com.renvinex.groove.global;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService{
	
	static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	public GCMIntentService(){
		super(SENDER_ID);
	}
	
    private static final String TAG = "GCMIntentService";
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	// The registration id is passed straight to native code; this class does not keep it.
    	GrooveNative.SetGcmRegistrationId(registrationId);    	
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        GCMRegistrar.isRegisteredOnServer(context);
    }


    // 메세지 수신시 작동
    @Override
    protected void onMessage(Context context, Intent intent) {
    	// getStringExtra returns null when "msg" is absent; generateNotification then shows
    	// nothing.
    	GrooveNative.ReceiveGcmMessage(intent.getStringExtra("msg"));
    	generateNotification(context, intent);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }    
    
	/**
	 * Zero-pads to two digits: 7 gives "07", 12 stays "12".
	 */
	private String pad(int c)
	{
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	/**
	 * Shows a notification titled with the app name and using the message as text; tapping it
	 * opens MainActivity, and the auto-cancel flag removes it once tapped.
	 */
	private void generateNotification(Context _context, Intent _intent){
    	String msg = _intent.getStringExtra("msg");

    	if(msg != null){
	        int icon = R.drawable.ic_launcher;
	        long when = System.currentTimeMillis();
	        NotificationManager notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        Notification notification = new Notification(icon, msg, when);
	        String title = _context.getString(R.string.app_name);
	        Intent notificationIntent = new Intent(_context, MainActivity.class);
	        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new
	        // instance.
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		PendingIntent intent = PendingIntent.getActivity(_context, 0, notificationIntent, 0);
	    		
	        notification.setLatestEventInfo(_context, title, msg, intent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        // Every message uses id 0, so each new notification replaces the previous one.
	        notificationManager.notify(0, notification);
    	}
	}
}
