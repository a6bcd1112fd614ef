/*
 * Records each shadowed FNative call as a line such as "Init(19, 720, 1280)" in one synchronized
 * log that ShadowGrooveNative also writes to, and answers GetProductType from a map that a test
 * fills. The reset method, which Provider runs after each test, empties both. No engine code runs,
 * so OnKeyDown always returns false.
 */
package com.brimevex.fengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native library FEngineNDK (the C++ engine and game), which is not here: a
 * Robolectric shadow of FNative that records every native call, with its arguments, in one
 * ordered log shared with ShadowGrooveNative.
 */
@Implements(className = "com.brimevex.fengine.FNative", isInAndroidSdk = false)
public class ShadowFNative {
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	static final Map<String, Integer> productTypes = new HashMap<String, Integer>();

	/** Records a call as its name and arguments, e.g. "TouchBegan(1.0, 2.0, 0)". */
	public static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			if (i > 0) call.append(", ");
			call.append(args[i] instanceof Object[] ? Arrays.toString((Object[]) args[i]) : String.valueOf(args[i]));
		}
		log.add(call.append(')').toString());
	}

	/** A test's own call: the type GetProductType answers for this product (0, consumable, by default). */
	public static void setProductType(String productIdentifier, int type) {
		productTypes.put(productIdentifier, type);
	}

	@Resetter
	public static void reset() {
		log.clear();
		productTypes.clear();
	}

	/** Has Robolectric call the resetter after each test, as it does for its own shadows. */
	public static class Provider implements ShadowProvider {
		@Override public void reset(ClassTracker classTracker) { ShadowFNative.reset(); }
		@Override public String[] getProvidedPackageNames() { return new String[0]; }
		@Override public java.util.Collection<Map.Entry<String, String>> getShadows() { return Collections.emptyList(); }
	}

	/** Replaces System.loadLibrary("FEngineNDK"). */
	@Implementation protected static void __staticInitializer__() {}

	@Implementation protected static void OnCreate() { record("OnCreate"); }
	@Implementation protected static void OnDestroy() { record("OnDestroy"); }
	@Implementation protected static boolean OnKeyDown(int keyCode) { record("OnKeyDown", keyCode); return false; }
	@Implementation protected static void WillResume() { record("WillResume"); }
	@Implementation protected static void OnResume() { record("OnResume"); }
	@Implementation protected static void WillPause() { record("WillPause"); }
	@Implementation protected static void OnPause() { record("OnPause"); }
	@Implementation protected static void TouchBegan(float x, float y, int tag) { record("TouchBegan", x, y, tag); }
	@Implementation protected static void TouchMoved(float x, float y, int tag) { record("TouchMoved", x, y, tag); }
	@Implementation protected static void TouchEnded(float x, float y, int tag) { record("TouchEnded", x, y, tag); }
	@Implementation protected static void TouchCanceled(float x, float y, int tag) { record("TouchCanceled", x, y, tag); }
	@Implementation protected static void Init(int sdkVersion, int width, int height) { record("Init", sdkVersion, width, height); }
	@Implementation protected static void ChangeSurface(int width, int height, int isLandscape) { record("ChangeSurface", width, height, isLandscape); }
	@Implementation protected static void ChangeHeadsetState(boolean bPlug) { record("ChangeHeadsetState", bPlug); }
	@Implementation protected static void Update() { record("Update"); }
	@Implementation protected static void SetEnablePurchase(boolean bSandbox) { record("SetEnablePurchase", bSandbox); }
	@Implementation protected static void Purchased(String productIdentifier, String valicate) { record("Purchased", productIdentifier, valicate); }
	@Implementation protected static void Restored(String productIdentifier, String valicate) { record("Restored", productIdentifier, valicate); }
	@Implementation protected static void Failed(String productIdentifier) { record("Failed", productIdentifier); }
	@Implementation protected static void FinishRequest(boolean isPurchase) { record("FinishRequest", isPurchase); }
	@Implementation protected static void MessageBoxCallback(int tag, int index) { record("MessageBoxCallback", tag, index); }
	/**
	 * The cast passes the array as one argument rather than as the varargs array itself, so it is
	 * logged by its elements, as in "ReceivePrice([x, y])".
	 */
	@Implementation protected static void ReceivePrice(String[] priceArray) { record("ReceivePrice", (Object) priceArray); }

	@Implementation
	protected static int GetProductType(String productIdentifier) {
		record("GetProductType", productIdentifier);
		Integer type = productTypes.get(productIdentifier);
		return type == null ? 0 : type;
	}
}
