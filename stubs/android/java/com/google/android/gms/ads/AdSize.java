package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize: only SMART_BANNER, a banner as wide as the
 * screen; its placement and height come from the banner's layout parameters.
 */
public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {}
}
