/*
 * Tests AdMobView's banner and interstitial calls: opening, showing, sizing and closing a banner,
 * answering each queued BannerLoad once, and showing an interstitial until it is dismissed, with
 * native callbacks read from ShadowFNative.log.
 */
package com.renvinex.groove.global;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevex.fengine.ShadowFNative;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** AdMobView as the engine calls it, from its own thread, with the game's activity started. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdMobTest {
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// AdMobView keeps its state in a shared instance, so any banner, interstitial or queued
		// listener left by an earlier test is cleared first.
		engine(AdMobView::CloseBanner);
		AdMobView.CloseInterstitial();
		AdMobView.sharedInstance().mListener.clear();
		ShadowFNative.log.clear();
	}

	/**
	 * Runs call on a fresh thread, waits for it, then idles the main looper so any UI work it
	 * posted has run before the test looks.
	 */
	static void engine(Runnable call) throws InterruptedException {
		Thread thread = new Thread(call);
		thread.start();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects every AdView under view, depth first.
	 */
	List<AdView> banners(View view, List<AdView> found) {
		if (view instanceof AdView) found.add((AdView) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) banners(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	List<AdView> banners() {
		return banners(activity.getWindow().getDecorView(), new ArrayList<AdView>());
	}

	void wifi(boolean on) {
		ConnectivityManager connect = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connect).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
				ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void bannerOpensHiddenShowsLoadsHidesAndCloses() throws Exception {
		assertEquals(0, AdMobView.GetBannerWidth() + AdMobView.GetBannerHeight());
		// A listener queued before any banner exists is only answered once the banner is shown,
		// and opening twice still adds just one banner.
		engine(() -> AdMobView.BannerLoad(9));
		engine(() -> AdMobView.OpenBanner(1, 50));
		engine(() -> AdMobView.OpenBanner(1, 50));
		List<AdView> banners = banners();
		assertEquals(1, banners.size());
		AdView banner = banners.get(0);
		assertFalse(banner.isShown());
		assertEquals(112, banner.getLayoutParams().height); // 50 * (720 px / 320)
		assertTrue(ShadowFNative.log.isEmpty());

		engine(() -> AdMobView.SetBannerVisible(true));
		assertTrue(banner.isShown());
		// 720 px is the 360dp screen at xhdpi's density of 2; 50 * 720 / 320 = 112.5 gives the 112
		// px height.
		assertEquals(720, AdMobView.GetBannerWidth());
		assertEquals(112, AdMobView.GetBannerHeight());
		assertEquals(Arrays.asList("CallbackReceiveAd(9, true)"), ShadowFNative.log);

		engine(() -> AdMobView.SetBannerVisible(false));
		assertFalse(banner.isShown());
		engine(AdMobView::CloseBanner);
		assertTrue(banners().isEmpty());
		// Closing removes the view and resets the reported size to 0.
		assertEquals(0, AdMobView.GetBannerWidth() + AdMobView.GetBannerHeight());
	}

	@Test
	public void bannerLoadReportsEachQueuedListenerOnce() throws Exception {
		engine(() -> AdMobView.OpenBanner(1, 50));
		// Two loads queued in one engine call are each answered once, in order.
		engine(() -> { AdMobView.BannerLoad(3); AdMobView.BannerLoad(4); });
		AdRequest.failNextLoad(3);
		// After failNextLoad the next load answers its listener, 5, with false.
		engine(() -> AdMobView.BannerLoad(5));
		assertEquals(Arrays.asList("CallbackReceiveAd(3, true)", "CallbackReceiveAd(4, true)",
				"CallbackReceiveAd(5, false)"), ShadowFNative.log);
	}

	@Test
	public void interstitialShowsUntilClosedAndReportsFailure() throws Exception {
		wifi(true);
		assertTrue(AdMobView.CanPlayVideo());
		engine(AdMobView::OpenInterstitial);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		TextView unit = (TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("YOUR_VIDEO_INTERSTITIAL_AD_UNIT_ID", unit.getText().toString());
		// Nothing reaches the engine while the ad shows; dismissing it reports true.
		assertTrue(ShadowFNative.log.isEmpty());
		ad.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("CallbackGADInterstitial(true)"), ShadowFNative.log);

		wifi(false);
		// With Wi-Fi off CanPlayVideo turns false, and a failed load reports false.
		assertFalse(AdMobView.CanPlayVideo());
		AdRequest.failNextLoad(2);
		engine(AdMobView::OpenInterstitial);
		assertEquals(Arrays.asList("CallbackGADInterstitial(true)", "CallbackGADInterstitial(false)"), ShadowFNative.log);

		// Closed while it loads: the ad is not shown and the engine hears false.
		AdMobView.OpenInterstitial();
		// Both calls run on the test thread before the looper idles, so the close lands while the
		// ad still loads: no new dialog appears and the third entry is false.
		AdMobView.CloseInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(ad, ShadowDialog.getLatestDialog());
		assertEquals("CallbackGADInterstitial(false)", ShadowFNative.log.get(2));
	}
}
