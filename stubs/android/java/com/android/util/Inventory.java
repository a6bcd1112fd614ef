package com.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's Inventory: the purchases a user owns and the details
 * of the products asked about, as one store query found them.
 */
public class Inventory {
	final List<Purchase> mPurchases = new ArrayList<Purchase>();
	final Map<String, SkuDetails> mDetails = new HashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}

	/** Null for a product the query did not find on sale. */
	public SkuDetails getSkuDetails(String sku) {
		return mDetails.get(sku);
	}
}
