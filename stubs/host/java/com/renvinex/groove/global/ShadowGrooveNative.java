/*
 * Appends each shadowed GrooveNative call to ShadowFNative.log through record, so a test sees one
 * ordered log for both classes. GetLanguage answers a GrooveLanguage constant's name in place of
 * any native string.
 */
package com.renvinex.groove.global;

import static com.brimevex.fengine.ShadowFNative.record;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game side of the native library FEngineNDK: a Robolectric shadow of
 * GrooveNative that records every call in ShadowFNative.log. GetLanguage answers the name of the
 * GrooveLanguage constant with that ordinal.
 */
@Implements(className = "com.renvinex.groove.global.GrooveNative", isInAndroidSdk = false)
public class ShadowGrooveNative {
	/** Replaces System.loadLibrary("FEngineNDK"). */
	@Implementation protected static void __staticInitializer__() {}

	@Implementation
	protected static String GetLanguage(int typeNum) {
		record("GetLanguage", typeNum);
		// A typeNum below 0, or not less than the number of GrooveLanguage constants, throws
		// ArrayIndexOutOfBoundsException.
		return GrooveLanguage.values()[typeNum].name();
	}

	@Implementation protected static void ChangeFocus(boolean bFocus) { record("ChangeFocus", bFocus); }
	@Implementation protected static void InitFacebookData() { record("InitFacebookData"); }
	@Implementation protected static void GrooveEndLoading() { record("GrooveEndLoading"); }
	@Implementation protected static void CallbackLike(boolean islike) { record("CallbackLike", islike); }
	@Implementation protected static void CallbackFollow(boolean isfollow) { record("CallbackFollow", isfollow); }
	@Implementation protected static void CallbackGADInterstitial(boolean isend) { record("CallbackGADInterstitial", isend); }
	@Implementation protected static void CallbackReceiveAd(int addType, boolean isend) { record("CallbackReceiveAd", addType, isend); }
	@Implementation protected static void TapJoyConnectCallback(boolean inSuccess) { record("TapJoyConnectCallback", inSuccess); }
	@Implementation protected static void TapJoyContentNotExist() { record("TapJoyContentNotExist"); }
	@Implementation protected static void TapJoyGetPointCallback(boolean inSuccess, int inPoint) { record("TapJoyGetPointCallback", inSuccess, inPoint); }
	@Implementation protected static void TapJoySpendCallback(boolean inSuccess, int inPoint) { record("TapJoySpendCallback", inSuccess, inPoint); }
	@Implementation protected static void TapJoyVideoComplete(boolean inSuccess) { record("TapJoyVideoComplete", inSuccess); }
	@Implementation protected static void TapJoyCloseOfferCallback(boolean inSuccess) { record("TapJoyCloseOfferCallback", inSuccess); }
	@Implementation protected static void InitDataFail() { record("InitDataFail"); }
	@Implementation protected static void FinishTweet(boolean result) { record("FinishTweet", result); }
	@Implementation protected static void CallbackWriteFeed(boolean result) { record("CallbackWriteFeed", result); }
	@Implementation protected static void LoginGuest(String inID, String inPassword) { record("LoginGuest", inID, inPassword); }
	@Implementation protected static void CallbackNickName(String nickName, int nResult) { record("CallbackNickName", nickName, nResult); }
	@Implementation protected static void RemoveLoginListener() { record("RemoveLoginListener"); }
	@Implementation protected static void CreateGuestAccount(String inID, String inPassword) { record("CreateGuestAccount", inID, inPassword); }
	@Implementation protected static void SetAgreement(boolean inAgreed) { record("SetAgreement", inAgreed); }
	@Implementation protected static void FacebookSetMyID(String myID, String myName, String myInfo) { record("FacebookSetMyID", myID, myName, myInfo); }
	/**
	 * Each array is logged by its elements, as in "FacebookGetFriendID([1, 2], [x, y])".
	 */
	@Implementation protected static void FacebookGetFriendID(String[] aID, String[] aName) { record("FacebookGetFriendID", aID, aName); }
	@Implementation protected static void FacebookLoginSuccess() { record("FacebookLoginSuccess"); }
	@Implementation protected static void FacebookLoginFail() { record("FacebookLoginFail"); }
	@Implementation protected static void SetGcmRegistrationId(String registrationId) { record("SetGcmRegistrationId", registrationId); }
	@Implementation protected static void ReceiveGcmMessage(String message) { record("ReceiveGcmMessage", message); }
}
