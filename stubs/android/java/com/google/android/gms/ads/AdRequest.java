package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (built by its Builder): no ad server is
 * here, so a load reports success on the main looper, unless a test's own call to failNextLoad
 * makes the next load fail with an error code.
 */
public class AdRequest {
	private static Integer gNextError = null;

	/** A test's own call: the next load (banner or interstitial) fails with this error code. */
	public static void failNextLoad(int errorCode) {
		gNextError = errorCode;
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Decides this load's outcome now and reports it to the listener on the main looper. */
	void load(final AdListener listener) {
		final Integer error = gNextError;
		gNextError = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error == null) listener.onAdLoaded();
				else listener.onAdFailedToLoad(error);
			}
		});
	}
}
