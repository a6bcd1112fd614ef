package com.android.util;

/**
 * Stand-in for the in-app billing helper's Purchase: one paid order of a product.
 */
public class Purchase {
	final String mSku;
	final String mOrderId;

	Purchase(String sku, String orderId) {
		mSku = sku;
		mOrderId = orderId;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}
}
