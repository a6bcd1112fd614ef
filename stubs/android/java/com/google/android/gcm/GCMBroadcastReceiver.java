package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBroadcastReceiver: the receiver that the app's manifest
 * declares for the push service's REGISTRATION and RECEIVE broadcasts. It hands each one to the
 * app's GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(intent).setComponent(GCMRegistrar.serviceName(context)));
	}
}
