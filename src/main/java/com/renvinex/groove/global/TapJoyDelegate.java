package com.renvinex.groove.global;

import android.app.Activity;

/**
 * Holds the activity for the Tapjoy bridge; MainActivity sets it in onCreate.
 */
class TapJoyDelegate {
	private static TapJoyDelegate gInstance = null;
	Activity mActivity = null;
	
	static TapJoyDelegate sharedInstance() {
		if (gInstance == null) {
			gInstance = new TapJoyDelegate();
		}
		return gInstance;
	}
	
	void SetActivity(Activity activity) {
		mActivity = activity;
	}
}
