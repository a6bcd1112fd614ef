/*
 * Sets up GCM and shows local messages. CreateGCM checks device and manifest, registers the
 * display receiver, and registers with GCM only when no id is stored; DestroyGCM undoes both for
 * the same context. displayMessage broadcasts text that the receiver draws as an overlay view on
 * the activity. sendGcm pushes a fixed message through the server-side Sender.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.net.URLEncoder;

class GCMManager
{	
	public static final String DISPLAY_MESSAGE_ACTION = "test.engine.message.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Horizontal offset of the next overlay, raised by 100 for each message received.
	 */
	static float gX = 0.0f;
	
	static void sendGcm(String _registrationId, String _apiKey){
		try {
			String sendTitle = "타이틀 제목";
			String sendMsg = "내용 : 메시지가 보입니다";
			
			Sender sender = new Sender(_apiKey);
			Message message = new Message.Builder()
			.addData("title", URLEncoder.encode(sendTitle, "UTF-8"))
			.addData("msg", URLEncoder.encode(sendMsg, "UTF-8"))
			.build();
			// Tries up to 3 times; a non-null message id means GCM accepted it, otherwise the
			// error code name is printed, and any exception only prints its stack trace.
			Result result = sender.send(message, _registrationId, 3);
			if (result.getMessageId() != null) 
				System.out.println("Send success");
	    	else {
	    		String error = result.getErrorCodeName();
				System.out.println("Send fail : " + error);
	    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}
	
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);    
    }
	
	static void CreateGCM(Context _context, String _senderId){
		GCMRegistrar.checkDevice(_context);
		GCMRegistrar.checkManifest(_context);
		// The receiver casts its context to Activity, so the context given here must be an
		// Activity.
		_context.registerReceiver(mHandleMessageReceiver, new IntentFilter(DISPLAY_MESSAGE_ACTION));
		// An empty stored id means the device is not registered yet; registration then completes
		// asynchronously through onRegistered.
		if (GCMRegistrar.getRegistrationId(_context).equals(""))
			GCMRegistrar.register(_context, _senderId);
		else
			GCMRegistrar.isRegisteredOnServer(_context);
	}
	
	static void DestroyGCM(Context _context){
		// Must use the same context as CreateGCM, since unregistering a receiver that was not
		// registered throws IllegalArgumentException.
		_context.unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(_context);
	}

	private static final BroadcastReceiver mHandleMessageReceiver =
	        new BroadcastReceiver() {

	            @Override
	            public void onReceive(Context context, Intent intent) {
	                String message = intent.getExtras().getString(EXTRA_MESSAGE);

	                LayoutInflater inflater =  ((Activity) context).getLayoutInflater();
	    			View layout = inflater.inflate(R.layout.custom_notification, null);
	    			((TextView) layout.findViewById(R.id.text)).setText(message);
	    			layout.setId(1234);
	    			// Each overlay moves 100 pixels further right: the first at 0, then 100, then
	    			// 200.
	    			layout.setX(gX);
	    			gX += 100;
	    			// Every overlay gets id 1234: the earlier one, if any, is removed before the new
	    			// one is added.
	    			View overlay = ((Activity) context).findViewById(layout.getId());
	    			if( overlay != null)
	    			{
	    				ViewGroup parent = (ViewGroup) overlay.getParent();
	    				parent.removeView(overlay);
	    			}
	    			((Activity) context).addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            }
	        };  	
}
