package com.tapjoy;

import android.app.Activity;

/**
 * Stand-in for the Tapjoy SDK's Tapjoy: session tracking of the activity's start and stop, which
 * reports to no server here and so does nothing visible.
 */
public class Tapjoy {
	public static void onActivityStart(Activity activity) {}
	public static void onActivityStop(Activity activity) {}
}
