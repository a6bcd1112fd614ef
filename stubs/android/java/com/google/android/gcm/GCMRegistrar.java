package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Stand-in for the GCM client library's GCMRegistrar: registers the app for push, keeps its
 * registration id in the app's preferences and, as the push service does, hands the id to the
 * app's GCMIntentService as a REGISTRATION intent.
 */
public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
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

	/** The app must declare its C2D_MESSAGE permission and the service that gets the intents. */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try {
			pm.getPermissionInfo(permission, 0);
			pm.getServiceInfo(serviceName(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not declare " + e.getMessage());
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
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(serviceName(context))
				.putExtra(EXTRA_REGISTRATION_ID, regId));
	}

	/** Whether the app has told its own server about the id; nothing here sets it. */
	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean("onServer", false);
	}

	/** The stand-in holds no receivers or other per-context resources, so there is nothing to free. */
	public static void onDestroy(Context context) {
	}

	private static ComponentName serviceName(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
