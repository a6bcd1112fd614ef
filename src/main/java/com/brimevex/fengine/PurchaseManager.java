/*
 * Single shared owner of the IabHelper that lets only one billing request run at a time. Purchase,
 * Restore and GetPrice each start a fresh PurchaseListener only when none is registered, and the
 * listener removes itself when done. SetupPurchase must run first, because each request hands the
 * current mHelper to its listener.
 */
package com.brimevex.fengine;

import android.content.Intent;

import com.android.util.IabHelper;
import com.android.util.IabResult;

import java.util.ArrayList;
import java.util.List;

class PurchaseManager {

	/**
	 * Shared instance accessor
	 * @return singleton object
	 */
	static PurchaseManager shared() 
	{
		if (gInstance == null)
		{
			// Created on the first call and reused afterwards.
			gInstance = new PurchaseManager();
		}
		return gInstance;
	}

	public boolean IsProgress() {
		// True from the start of a request until its listener unregisters.
		return gListener.size() > 0;
	}
	
	public void RemoveListener(PurchaseListener listener) {
		gListener.remove(listener);
	}
	
	IabHelper mHelper = null;
	static PurchaseManager gInstance = null;
    /**
     * Holds at most one listener, because every add happens only when the list is empty.
     */
    private static List<PurchaseListener> gListener = new ArrayList<PurchaseListener>();
    
    /**
     * 購入
     * @param productID　プロダクトID
     * @param extraData　購入に付加するデータ
     */
    public void Purchase(String productID, String extraData) {
    	// A request made while another is running is dropped without any callback.
    	if (gListener.size() == 0) {
    		PurchaseListener listener = new PurchaseListener(mHelper);
    		gListener.add(listener);
    		listener.Purchase(productID, extraData);
    	}
    }
    
    public void Restore() {
    	if (gListener.size() == 0) {
    		PurchaseListener listener = new PurchaseListener(mHelper);
    		gListener.add(listener);
    		listener.Restore();
    	}
    }
    
    public void GetPrice(List<String> priceList) {
    	if (gListener.size() == 0) {
    		PurchaseListener listener = new PurchaseListener(mHelper);
    		gListener.add(listener);
    		listener.GetPrice(priceList);
    	}
    }
    
    
    /**
     * Lets the helper complete a purchase flow and invoke the listener's purchase callback.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void RemoveHelper() {
    	if (mHelper != null) {
    		mHelper.dispose();
    		mHelper = null;
    	}
    }
    
    public void SetupPurchase(String publicKey) {
    	// Disposes any previous helper before a new one is bound to the activity.
    	RemoveHelper();
    	
    	mHelper = new IabHelper(EngineDelegate.shared().GetActivity(), publicKey);
		
		mHelper.enableDebugLogging(true, "FEngine");

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Native code learns whether billing setup succeeded.
				FNative.SetEnablePurchase(result.isSuccess());
			}
		});	
    }
}
