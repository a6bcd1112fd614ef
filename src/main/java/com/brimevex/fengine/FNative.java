/*
 * Declares the Java entry points into the native engine library: lifecycle, per-frame update,
 * touch, surface and headset state, and purchase and dialog results, each implemented in native
 * code.
 */
package com.brimevex.fengine;

class FNative {
	static {
		// Runs on first use of the class, so the library is loaded before any native method here
		// can be called.
		System.loadLibrary("FEngineNDK");
	}
	
	// native
	static native void OnCreate();
	static native void OnDestroy();
	static native boolean OnKeyDown(int keyCode);
	
	static native void WillResume();
	static native void OnResume();
	
	static native void WillPause();
	static native void OnPause();
	
	static native void TouchBegan(float x, float y, int tag);
	static native void TouchMoved(float x, float y, int tag);
	static native void TouchEnded(float x, float y, int tag);
	static native void TouchCanceled(float x, float y, int tag);
	
	static native void Init(int sdkVersion, int width, int height);
	static native void ChangeSurface(int width, int height, int isLandscape);
	static native void ChangeHeadsetState(boolean bPlug);
	
	static native void Update();
	
	static native void SetEnablePurchase(boolean bSandbox);
	static native void Purchased(String productIdentifier, String valicate);
	static native void Restored(String productIdentifier, String valicate);
	static native void Failed(String productIdentifier);
	static native void FinishRequest(boolean isPurchase);
	static native void MessageBoxCallback(int tag, int index);
	static native int  GetProductType(String productIdentifier);
	static native void ReceivePrice(String[] priceArray);
};
