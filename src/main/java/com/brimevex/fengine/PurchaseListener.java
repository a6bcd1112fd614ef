/*
 * Runs one Google Play in-app billing request (a purchase, a restore or a price lookup) through an
 * IabHelper and reports each outcome to native code through FNative. PurchaseManager creates one
 * instance per request and keeps it registered until FinishRequest or ReceivePrice removes it,
 * which lets the next request start. Products whose native type is 0 are consumed before they are
 * reported. Other types are reported at once. mConsumeList counts outstanding consumes, so the
 * request finishes only when the last consume completes.
 */
package com.brimevex.fengine;

import com.android.util.IabHelper;
import com.android.util.IabResult;
import com.android.util.Inventory;
import com.android.util.Purchase;
import com.android.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

class PurchaseListener {
	public PurchaseListener(IabHelper helper) {
		mHelper = helper;
	}
	
	/**
	 * Ends a price request. The listener unregisters before the array goes to native code. The
	 * array is null if the query failed, and otherwise has one entry per requested id.
	 */
	public void ReceivePrice(String[] price) {
		PurchaseManager.shared().RemoveListener(this);		
		FNative.ReceivePrice(price);
	}
	
    public void RemoveListener() {
    	
    }
    
    IabHelper mHelper = null;
    String mProductID = null;
    /**
     * SKUs whose consume has started but not finished. Duplicates are kept, and each callback
     * removes one occurrence.
     */
    private List<String> mConsumeList = new ArrayList<String>();
    private List<String> mPriceList = new ArrayList<String>();
    
    public void Purchase(String productID, String extraData) {
    	mProductID = new String(productID);
    	// 10001 is the request code the purchase result comes back with through
    	// PurchaseManager.handleActivityResult, which lets the helper route it to
    	// mRequestPurchase.
    	mHelper.launchPurchaseFlow(EngineDelegate.shared().GetActivity(), productID, 10001, mRequestPurchase, extraData);
    }
    
    public void consume(Purchase purchase) {
    	// Clears the helper's in-progress flag so consumeAsync can start from inside a purchase or
    	// inventory callback. The SKU is recorded before the consume starts, so the count is
    	// non-zero when the callback arrives.
    	mHelper.flagEndAsync();
    	mConsumeList.add(purchase.getSku());
    	mHelper.consumeAsync(purchase, mRequestConsume);
    }
    
    IabHelper.OnIabPurchaseFinishedListener mRequestPurchase = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        	mHelper.flagEndAsync();
        	if (result.isFailure()) {
        		FinishRequest(false);
        		return;
        	}
        	
        	int type = FNative.GetProductType(purchase.getSku());
        	// For type 0, the request is finished by the consume callback rather than here.
        	if (type == 0) {
        		consume(purchase);
        	}
        	else {
        		FinishPurchase(purchase.getSku(), purchase.getOrderId(), true);
        		FinishRequest(true);
        	}
        }
    };
    
    IabHelper.OnConsumeFinishedListener mRequestConsume = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	// FinishRequest(true) fires once the list empties, even if a consume failed. Failure
        	// is reported per product through FinishPurchase. Example: a restore with two type-0
        	// purchases adds two SKUs. The first callback leaves one, and the second empties the
        	// list and finishes.
        	mConsumeList.remove(purchase.getSku());
            FinishPurchase(purchase.getSku(), purchase.getOrderId(), result.isSuccess());
            if (mConsumeList.size() == 0) {
            	FinishRequest(true);
            }
        }
    };
    
    public void Restore() {
    	mHelper.flagEndAsync();
    	mHelper.queryInventoryAsync(mRestoreListener);
    }
    
    IabHelper.QueryInventoryFinishedListener mRestoreListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        	if (result.isFailure()) {
        		FinishRequest(false);
        		return;
        	}
        	// Stays true only if no consume was started. An empty inventory therefore finishes
        	// immediately with success.
        	boolean isFinished = true;
        	List<Purchase> plist = inv.getAllPurchases();
        	for (Purchase purchase : plist) {
        		int type = FNative.GetProductType(purchase.getSku());
        		if (type == 0) {
        			consume(purchase);
        			isFinished = false;
        		}
        		else {
        			FNative.Restored(purchase.getSku(), purchase.getOrderId());
        		}
        	}
        	if (isFinished) { 
        		FinishRequest(result.isSuccess());
        	}
        }
    };
    
    public void GetPrice(List<String> productList) {
    	// The copy fixes the order of the result, so price[i] belongs to productList.get(i).
    	mPriceList = new ArrayList<String>(productList);
    	mHelper.flagEndAsync();
        mHelper.queryInventoryAsync(true, productList, itemPriceListener);
    }
    
    IabHelper.QueryInventoryFinishedListener itemPriceListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            String[] price = new String[mPriceList.size()];
        	if (!result.isFailure()) {
        		for (int i = 0; i < mPriceList.size(); ++i) {
        			SkuDetails detail = inv.getSkuDetails(mPriceList.get(i));
        			String itemPrice;
        			if (detail != null) {
        				itemPrice = new String(detail.getPrice());
        			}
        			else { itemPrice = new String(); }
        			price[i] = itemPrice;
                }
       		} else {
        		price = null; 
        	}
        	ReceivePrice(price);
        }
    };
    
    /**
     * Unregistering from the manager is what allows PurchaseManager to accept the next request.
     */
    public void FinishRequest(boolean success) {
    	mProductID = null;
    	PurchaseManager.shared().RemoveListener(this);
        FNative.FinishRequest(success);
    }
    
    /**
     * Success passes the order id to native code. Failure passes only the product id.
     */
    public void FinishPurchase(String productID, String paymentTransactionIdentifier, boolean success) {
    	if (success) {
    		FNative.Purchased(productID, paymentTransactionIdentifier);
        } else {
        	FNative.Failed(productID);
        }
    }
}
