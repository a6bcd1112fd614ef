package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper: a store for a user who has not paid. Setup succeeds,
 * a purchase fails unless a test has marked the product paid, and only products a test has put
 * on sale have details. The store's state is shared by all helpers, and its answers arrive later
 * on the main looper. No purchase screen is shown.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	static final Set<String> gPaid = new HashSet<String>();
	static final Map<String, Purchase> gOwned = new LinkedHashMap<String, Purchase>();
	static final Map<String, String> gOnSale = new HashMap<String, String>();
	static int gOrderCount = 0;

	/** A test's own call: the user pays when this product's purchase flow is launched. */
	public static void markPaid(String sku) {
		gPaid.add(sku);
	}

	/** A test's own call: the store lists this product at this price. */
	public static void putOnSale(String sku, String price) {
		gOnSale.put(sku, price);
	}

	/** A test's own call: nothing paid, owned or on sale, and order ids count from 1 again. */
	public static void reset() {
		gPaid.clear();
		gOwned.clear();
		gOnSale.clear();
		gOrderCount = 0;
	}

	final Handler mHandler = new Handler(Looper.getMainLooper());
	boolean mDebug = false;
	String mTag = "IabHelper";
	boolean mAsync = false;
	boolean mDisposed = false;

	public IabHelper(Context context, String publicKey) {
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebug = enable;
		mTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(result(true, "Setup successful."));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		answer(new Runnable() {
			public void run() {
				if (!gPaid.contains(sku) || gOwned.containsKey(sku)) {
					listener.onIabPurchaseFinished(result(false, gPaid.contains(sku) ? "Item already owned: " + sku : "User canceled: " + sku), null);
					return;
				}
				Purchase purchase = new Purchase(sku, "order-" + (++gOrderCount));
				gOwned.put(sku, purchase);
				listener.onIabPurchaseFinished(result(true, "Purchased " + sku), purchase);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		answer(new Runnable() {
			public void run() {
				boolean owned = gOwned.remove(purchase.getSku(), purchase);
				listener.onConsumeFinished(purchase, result(owned, (owned ? "Consumed " : "Item not owned: ") + purchase.getSku()));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		answer(new Runnable() {
			public void run() {
				Inventory inv = new Inventory();
				inv.mPurchases.addAll(gOwned.values());
				if (querySkuDetails && moreSkus != null) {
					for (String sku : moreSkus) {
						if (gOnSale.containsKey(sku)) {
							inv.mDetails.put(sku, new SkuDetails(sku, gOnSale.get(sku)));
						}
					}
				}
				listener.onQueryInventoryFinished(result(true, "Inventory refresh successful."), inv);
			}
		});
	}

	public void flagEndAsync() {
		mAsync = false;
	}

	public void dispose() {
		mDisposed = true;
	}

	/** One store request at a time: another is refused until the first answers or flagEndAsync. */
	void flagStartAsync(String operation) {
		if (mAsync) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		mAsync = true;
	}

	/** Posts the store's answer; a disposed helper gets none. */
	void answer(final Runnable work) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					mAsync = false;
					work.run();
				}
			}
		});
	}

	IabResult result(boolean success, String message) {
		if (mDebug) {
			Log.d(mTag, message);
		}
		return new IabResult(success, message);
	}
}
