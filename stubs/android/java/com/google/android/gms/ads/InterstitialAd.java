package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads through AdRequest; show() puts
 * up a plain Dialog naming the ad unit, and its closing reports onAdClosed. An ad is shown once.
 */
public class InterstitialAd {
	private final Context mContext;
	private String mAdUnitId = null;
	private AdListener mListener = null;
	private boolean mLoaded = false;

	public InterstitialAd(Context context) {
		mContext = context;
	}

	public void setAdUnitId(String adUnitId) { mAdUnitId = adUnitId; }
	public void setAdListener(AdListener listener) { mListener = listener; }
	public boolean isLoaded() { return mLoaded; }

	public void loadAd(AdRequest request) {
		request.load(new AdListener() {
			@Override public void onAdLoaded() { mLoaded = true; if (mListener != null) mListener.onAdLoaded(); }
			@Override public void onAdFailedToLoad(int errorCode) { if (mListener != null) mListener.onAdFailedToLoad(errorCode); }
		});
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		Dialog dialog = new Dialog(mContext);
		TextView text = new TextView(mContext);
		text.setText(mAdUnitId);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (mListener != null) mListener.onAdClosed();
			}
		});
		dialog.show();
	}
}
