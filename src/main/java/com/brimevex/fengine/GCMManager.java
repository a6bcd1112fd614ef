/*
 * Wires Google Cloud Messaging registration to an in-app broadcast: displayMessage queues a text
 * and broadcasts it within the package, and the receiver registered by CreateGCM shows it in a
 * message box and then queues one FNative.Update through the view's queueEvent. CreateGCM and
 * DestroyGCM bracket the receiver's registration.
 */
package com.brimevex.fengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

public class GCMManager {
	public static final String DISPLAY_MESSAGE_ACTION = "test.engine.message.DISPLAY_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Texts broadcast by displayMessage and not yet shown; access is synchronized because sender
	 * and receiver may run on different threads.
	 */
	private static final List<String> mPendingMessages = new ArrayList<String>();
	
	private static final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newMessage = intent.getStringExtra(EXTRA_MESSAGE);
            synchronized (mPendingMessages) {
                // Each queued text allows one display; a broadcast whose text is not pending, or
                // was already removed, is ignored.
                if (!mPendingMessages.remove(newMessage)) {
                    return;
                }
            }
            
            JavaManager.ShowMessageBox("title", newMessage, "ok", null, 1);
            
            // Queued to the GL thread, where the engine runs its frames.
            EngineDelegate.shared().mView.queueEvent(new Runnable() {
                public void run() {
                    FNative.Update();
                }
            });
        }
    };
	
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.setPackage(context.getPackageName());
		synchronized (mPendingMessages) {
			mPendingMessages.add(message);
		}
		context.sendBroadcast(intent);
	}
	
	static void CreateGCM(Context context, String senderID) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		context.registerReceiver(mHandleMessageReceiver, new IntentFilter(GCMManager.DISPLAY_MESSAGE_ACTION));
		final String regId = GCMRegistrar.getRegistrationId(context);
		if (regId.equals("")) {
		    // Not registered yet: register with the sender ID.
		    GCMRegistrar.register(context, senderID);
		} else {
			GCMRegistrar.isRegisteredOnServer(context);
		}
	}
	
	static void DestroyGCM(Context context) {
		// Requires an earlier CreateGCM on the same context, since unregistering a receiver that
		// was never registered throws.
		context.unregisterReceiver(mHandleMessageReceiver);
		GCMRegistrar.onDestroy(context);
	}
}
