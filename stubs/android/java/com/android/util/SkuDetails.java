package com.android.util;

/**
 * Stand-in for the in-app billing helper's SkuDetails: the store's listing of a product on sale.
 */
public class SkuDetails {
	final String mSku;
	final String mPrice;

	SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
