package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView: a plain banner View, laid out and shown like
 * any other, that loads through AdRequest and reports to its AdListener. A destroyed banner
 * reports nothing more.
 */
public class AdView extends View {
	private AdListener mListener = null;
	private boolean mDestroyed = false;

	public AdView(Context context) {
		super(context);
	}

	/** No ad server is here, so the unit and size choose nothing; the layout parameters size the banner. */
	public void setAdUnitId(String adUnitId) {}
	public void setAdSize(AdSize adSize) {}
	public void setAdListener(AdListener listener) { mListener = listener; }

	public void loadAd(AdRequest request) {
		request.load(new AdListener() {
			@Override public void onAdLoaded() { if (!mDestroyed && mListener != null) mListener.onAdLoaded(); }
			@Override public void onAdFailedToLoad(int errorCode) { if (!mDestroyed && mListener != null) mListener.onAdFailedToLoad(errorCode); }
		});
	}

	/** No ad refreshes here, so there is nothing to pause or resume. */
	public void pause() {}
	public void resume() {}

	public void destroy() {
		mDestroyed = true;
	}
}
