package com.renvinex.groove.global;

import android.app.Activity;

/**
 * Holds the activity for the Twitter bridge; MainActivity sets it in onCreate.
 */
class TwitterDelegate {
	static Activity gActivity = null;
}
