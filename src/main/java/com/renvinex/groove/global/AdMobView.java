/*
 * Manages an AdMob banner and an interstitial, reporting results to native code through
 * GrooveNative. The banner lives in a full-screen RelativeLayout overlay added to the activity's
 * content. All view work is posted to the UI thread, and the static entry points use mActivity, so
 * SetActivity must be called before them. BannerLoad registers listener ids in mListener. The
 * banner's load success or failure triggers SendCallback, which notifies and clears every waiting
 * id. The interstitial shows itself as soon as it loads. Native code gets false on a load failure
 * and true when the interstitial is closed.
 */
package com.renvinex.groove.global;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brimevex.fengine.EngineDelegate;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdMobView
{
	private static AdMobView gInstance = null;
    /**
     * The overlay holding the banner. It is null when no banner is open.
     */
    static RelativeLayout gLayout = null;
	
	AdMobView() {}
	
	static AdMobView sharedInstance() {
		if (gInstance == null) {
			gInstance = new AdMobView();
		}
		return gInstance;
	}
	
	MainActivity mActivity = null;
	
	void SetActivity(MainActivity a) {
		mActivity = a;
	}

	/**
	 * Runs on the UI thread, where BannerLoad also adds ids, so reading and clearing the list
	 * never overlaps an add. Each waiting id receives one result and is then removed.
	 */
	void SendCallback(final boolean ret) {
		MainActivity.GetActivity().runOnUiThread(new Runnable() {
	        public void run() {
	        	int count = mListener.size();
	    		for (int i = 0; i < count; ++i) {
	    			GrooveNative.CallbackReceiveAd(mListener.get(i).intValue(), ret);
	    		}
	    		mListener.clear();
	        }
	    });
	}
	
	private AdView mAdView = null;
	
	/**
	 * Listener ids waiting for the outcome of the next banner load.
	 */
	ArrayList<Integer> mListener = new ArrayList<Integer>();
	
	void Init() {
	}
	 static AdRequest CreateRequest() {
		 return new AdRequest.Builder().build(); 
		 }
	
	void pause() { if (mAdView != null) mAdView.pause(); }
	void resume() { if (mAdView != null) mAdView.resume();  }
	void destroy() { if (mAdView != null) mAdView.destroy(); }

	/**
	 * Returns 0 when no banner exists, and also before the view has been laid out.
	 */
	static int GetBannerWidth() { return sharedInstance().mAdView == null ? 0 : sharedInstance().mAdView.getWidth(); }
	static int GetBannerHeight() { return sharedInstance().mAdView == null ? 0 : sharedInstance().mAdView.getHeight(); }
	static void BannerLoad(final int listenerID) {
		sharedInstance().mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	// The id is registered even when no AdView exists yet. It then waits for a later
	        	// load result.
	        	sharedInstance().mListener.add(listenerID);
	        	if (sharedInstance().mAdView != null) sharedInstance().mAdView.loadAd(CreateRequest());
	        }
	    });
	}

	static void BannerOn() {}
	static void BannerOff() {}
	
	// Video interstitials only on Wi-Fi and Jelly Bean or later
	static boolean CanPlayVideo() {
		 ConnectivityManager connect = (ConnectivityManager)
		 EngineDelegate.shared().GetActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		  // getNetworkInfo returns null on devices without Wi-Fi, which this check treats as no
		  // video.
		  return wifi != null && wifi.getState()==NetworkInfo.State.CONNECTED && Build.VERSION.SDK_INT >=
				  Build.VERSION_CODES.JELLY_BEAN; 
		  }
	
	static void SetBannerVisible(final boolean visible) {
		sharedInstance().mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	if (sharedInstance().mAdView != null) {
	    	        if (visible) {
	    	        	sharedInstance().mAdView.setVisibility(View.VISIBLE);
	    	        	// Showing the banner also requests a fresh ad. GONE takes the banner out
	    	        	// of layout entirely.
	    	        	sharedInstance().mAdView.loadAd(CreateRequest());
	    	        } else {
	    	        	sharedInstance().mAdView.setVisibility(View.GONE);
	    	        }
	        	}
	    		if (gLayout != null) {
	    			sharedInstance().mAdView.isActivated();
	    		}
	        }
	    });
	}
	
	static void SetBannerOffsetY(int offset) {
		
	}	
	
	static float GetPixelRatio() {
		MainActivity activity = MainActivity.GetActivity();
		
		Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		
		// Scale relative to a 320-pixel-wide reference. For example, a 1080-pixel-wide screen
		// gives 3.375.
		return displaymetrics.widthPixels / 320.f;
	}

	static void CloseBanner() {
		sharedInstance().mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	if (sharedInstance().mAdView != null) {
	        		// The AdView is destroyed before its reference is dropped, so the next
	        		// OpenBanner builds a new one.
	        		sharedInstance().mAdView.destroy();
	        		sharedInstance().mAdView = null;
	        	}
	        	if (gLayout != null) {        		
	        		gLayout.removeAllViews();
	        		((ViewGroup) gLayout.getParent()).removeView(gLayout);
	        		gLayout = null;
	        	}
	        }
	    });
	}
	
	static void TestOpenBanner(int listenerID) {
		
	}
	static void OpenBanner(final int listenerID, final int height) {
		sharedInstance().mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	// Height and the 78 offset are in 320-wide units. For example, height 50 at ratio
	        	// 3.375 gives 168 px, with a top margin of 263 px.
	        	int bannerHeight = (int)(height * GetPixelRatio());
	        	int bannerY = (int)(78 * GetPixelRatio());

	    		// Each call replaces the previous overlay with a new full-screen one. An existing
	    		// AdView is reused and moved out of the previous overlay into it.
	    		if (gLayout != null) {
	    			gLayout.removeView(sharedInstance().mAdView);
	    			((ViewGroup) gLayout.getParent()).removeView(gLayout);
	    		}
	    		gLayout = new RelativeLayout(MainActivity.GetActivity());
	    		MainActivity.GetActivity().addContentView(gLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    		// Size and position are fixed only when the AdView is first created. Later calls
	    		// with a different height reuse the old layout params.
	    		if (sharedInstance().mAdView == null) {
	    			AdView adView = new AdView(MainActivity.GetActivity());
	    			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
	    			adView.setAdSize(AdSize.SMART_BANNER);
	    			adView.setAdListener(new AdListener() {
	    				@Override
	    				public void onAdLoaded() { sharedInstance().SendCallback(true); }
	    				@Override
	    				public void onAdFailedToLoad(int errorCode) { sharedInstance().SendCallback(false); }
	    			});
	    			adView.setBackgroundColor(Color.BLACK);
	    			// Starts hidden. SetBannerVisible(true) shows it and loads an ad.
	    			adView.setVisibility(View.GONE);

	            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight);
	            params.setMargins(0, bannerY, 0, 0);
	            adView.setLayoutParams(params);
	            
	            sharedInstance().mAdView = adView;
	        	}
	        	gLayout.addView(sharedInstance().mAdView);
	    	
	        }
	    });
	}

	static void OpenInterstitial() {
		sharedInstance().mActivity.runOnUiThread(new Runnable() {
	        public void run() {
	        	AdMobView view = sharedInstance();
	   		 
	   		 // A new interstitial is built only if none exists or the current one has not loaded.
	   		 // If one is already loaded, this call does nothing, because showing happens only in
	   		 // onAdLoaded.
	   		 if (view.mInterstitial == null || !view.mInterstitial.isLoaded()) {
	   			 view.mInterstitial = new InterstitialAd(view.mActivity);
	   			 if (CanPlayVideo()) {
	   			 view.mInterstitial.setAdUnitId("YOUR_VIDEO_INTERSTITIAL_AD_UNIT_ID"); } else {
	   				 view.mInterstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); }
	        	view.mInterstitial.setAdListener(new AdListener() {  
	                   @Override  
	                   public void onAdLoaded(){  
	                     // Shows the ad as soon as it loads. If the check fails, native code is
	                     // told the interstitial did not run.
	                     if (sharedInstance().mInterstitial != null && sharedInstance().mInterstitial.isLoaded()) {  
	                     sharedInstance().mInterstitial.show();  
	                     }  
	                     else {  
	                       GrooveNative.CallbackGADInterstitial(false);
	                     }  
	                   }  
	                     
	                   @Override  
	                   public void onAdClosed(){  
	                     GrooveNative.CallbackGADInterstitial(true);
	                   }  
	                     
	                   @Override  
	                   public void onAdFailedToLoad(int errorCode) {  
	                     GrooveNative.CallbackGADInterstitial(false);
	                   }  
	                 });  
	        	
	    		 view.mInterstitial.loadAd(CreateRequest());
	          }
	     
	        }
		
	});}
	
	static void CloseInterstitial() {
		// Dropping the reference makes the next OpenInterstitial build and load a new ad.
		sharedInstance().mInterstitial = null;
	}
	

	InterstitialAd mInterstitial = null;
}
