package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the GCM client library's GCMRegistrar: registers the app for push, keeps its
 * registration id in the app's preferences and, as the push service does, sends the id as a
 * REGISTRATION broadcast to the app's package, whose GCMBroadcastReceiver hands it to the app's
 * GCMIntentService.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String SEND_PERMISSION = "com.google.android.c2dm.permission.SEND";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** Push needs the Android 2.2 push service. */
	public static void checkDevice(Context context) {
		if (android.os.Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/**
	 * The app must declare its C2D_MESSAGE permission, the service that gets the intents and a
	 * receiver, allowed to be sent to only with the push service's SEND permission, for both of the
	 * push service's broadcasts to the app's package.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		ActivityInfo[] receivers;
		try {
			pm.getPermissionInfo(permission, 0);
			pm.getServiceInfo(serviceName(context), 0);
			receivers = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS).receivers;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare " + e.getMessage());
		}
		Set<String> allowed = new HashSet<String>();
		for (ActivityInfo receiver : receivers == null ? new ActivityInfo[0] : receivers) {
			if (SEND_PERMISSION.equals(receiver.permission)) {
				allowed.add(receiver.name);
			}
		}
		if (allowed.isEmpty()) {
			throw new IllegalStateException("No receiver allowed to receive " + SEND_PERMISSION);
		}
		for (String action : new String[] {ACTION_REGISTRATION, ACTION_RECEIVE}) {
			boolean found = false;
			for (ResolveInfo info : pm.queryBroadcastReceivers(broadcast(context, action), 0)) {
				found |= allowed.contains(info.activityInfo.name);
			}
			if (!found) {
				throw new IllegalStateException("No receiver for action " + action);
			}
		}
	}

	/** The stored registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String regId;
		try {
			regId = GoogleCloudMessaging.getInstance(context).register(senderIds);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		preferences(context).edit().putString("regId", regId).apply();
		context.sendBroadcast(broadcast(context, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** Whether the app has told its own server about the id; nothing here sets it. */
	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	/** The stand-in holds no receivers or other per-context resources, so there is nothing to free. */
	public static void onDestroy(Context context) {
	}

	static ComponentName serviceName(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	/** A push service broadcast for the app's package, as the service sends it. */
	private static Intent broadcast(Context context, String action) {
		return new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
