/*
 * Tests the store flow JavaManager drives: setup, purchase, restore, price queries and the
 * one-request-at-a-time rule. IabHelper is set to mark products paid or on sale, and ShadowFNative
 * gives products their type; answers are read through calls(), and every test must end with no
 * purchase in progress.
 */
package com.brimevex.fengine;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.util.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	@Before
	public void start() {
		IabHelper.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// The SetEnablePurchase from this setup is drained so each test starts with no answers
		// logged.
		JavaManager.SetupPurchase("key");
		calls();
	}

	@After
	public void noRequestLeft() {
		calls();
		assertFalse(JavaManager.IsProgressPurchase());
	}

	/** Runs the posted work, then answers the purchase calls logged since last time. */
	static List<String> calls() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		synchronized (ShadowFNative.log) {
			for (String call : ShadowFNative.log) {
				if (call.matches("(SetEnablePurchase|Purchased|Restored|Failed|FinishRequest|ReceivePrice)\\(.*")) {
					calls.add(call);
				}
			}
			ShadowFNative.log.clear();
		}
		return calls;
	}

	/** Buys products of type 1, so they stay owned, then gives them the given type. */
	static void own(int type, String... skus) {
		for (String sku : skus) {
			IabHelper.markPaid(sku);
			ShadowFNative.setProductType(sku, 1);
			JavaManager.Purchase(sku, "extra");
			calls();
			ShadowFNative.setProductType(sku, type);
		}
	}

	@Test
	public void setupEnablesPurchaseAndActivityResultsPassThrough() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		JavaManager.SetupPurchase("key");
		assertEquals(asList("SetEnablePurchase(true)"), calls());
		activity.onActivityResult(10001, Activity.RESULT_OK, new Intent());
		assertEquals(asList(), calls());
	}

	@Test
	public void purchaseFailsUnpaidAndConsumesPaidConsumable() {
		JavaManager.Purchase("gem", "extra");
		// After one main-looper task the unpaid request is still in progress; the rest of the
		// queue then ends it with FinishRequest(false).
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(JavaManager.IsProgressPurchase());
		assertEquals(asList("FinishRequest(false)"), calls());
		assertFalse(JavaManager.IsProgressPurchase());

		IabHelper.markPaid("gem");
		JavaManager.Purchase("gem", "extra");
		// gem gets no type here and is consumed right after purchase, so Restore finds nothing and
		// buying again makes a new order, order-2.
		assertEquals(asList("Purchased(gem, order-1)", "FinishRequest(true)"), calls());
		// consumed: nothing to restore, and it can be bought again
		JavaManager.Restore();
		assertEquals(asList("FinishRequest(true)"), calls());
		JavaManager.Purchase("gem", "extra");
		assertEquals(asList("Purchased(gem, order-2)", "FinishRequest(true)"), calls());
	}

	@Test
	public void otherTypeIsKeptAndSecondRequestDropped() {
		IabHelper.markPaid("pass");
		ShadowFNative.setProductType("pass", 1);
		JavaManager.Purchase("pass", "extra");
		// Restore and GetPrice sent while the purchase runs are dropped; the log holds only the
		// purchase's answers.
		JavaManager.Restore();
		JavaManager.GetPrice(new String[] {"pass"});
		assertEquals(asList("Purchased(pass, order-1)", "FinishRequest(true)"), calls());
		JavaManager.Restore();
		assertEquals(asList("Restored(pass, order-1)", "FinishRequest(true)"), calls());
	}

	@Test
	public void restoreConsumesOwnedConsumablesAndEndsAfterLast() {
		// gem and coin end as type 0 and pass as type 1, so the restore reports pass as Restored
		// and consumes the other two, reporting them as Purchased, with one FinishRequest after
		// the last.
		own(0, "gem");
		own(1, "pass");
		own(0, "coin");
		JavaManager.Restore();
		assertEquals(asList("Restored(pass, order-2)", "Purchased(gem, order-1)",
				"Purchased(coin, order-3)", "FinishRequest(true)"), calls());
		JavaManager.Restore();
		// Once consumed, gem and coin are gone, leaving only pass.
		assertEquals(asList("Restored(pass, order-2)", "FinishRequest(true)"), calls());
	}

	@Test
	public void getPriceKeepsRequestOrder() {
		IabHelper.putOnSale("b", "1.99");
		JavaManager.GetPrice(new String[] {"a", "b", "c"});
		// Prices come back in request order, with an empty string for each product not on sale.
		assertEquals(asList("ReceivePrice([, 1.99, ])"), calls());
	}
}
