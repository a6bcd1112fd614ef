/*
 * Declares the Java-to-native bridge: each static native method is implemented in the FEngineNDK
 * library, and the Java side calls these to report focus changes, login, ad, Tapjoy, Facebook,
 * Twitter and GCM results into the engine. GetLanguage is the only one that returns a value to
 * Java. The static initializer loads the library when the class is first initialized, so no native
 * method can run before that load succeeds.
 */
package com.renvinex.groove.global;

class GrooveNative 
{
	// 아래 함수는 C++에 정의된 함수. NDK 컴파일시 사용되는 키워드. 이걸 컴파일해서 .so 파일이 생성된다.
	static native String GetLanguage(int typeNum); 
	static native void ChangeFocus(boolean bFocus);
	static native void InitFacebookData();
	static native void GrooveEndLoading();
	static native void CallbackLike(boolean islike);
	static native void CallbackFollow(boolean isfollow);
	static native void CallbackGADInterstitial(boolean isend);
	static native void CallbackReceiveAd(int addType, boolean isend);
	static native void TapJoyConnectCallback(boolean inSuccess);
	static native void TapJoyContentNotExist();
	static native void TapJoyGetPointCallback(boolean inSuccess, int inPoint);
	static native void TapJoySpendCallback(boolean inSuccess, int inPoint);
	static native void TapJoyVideoComplete(boolean inSuccess);
	static native void TapJoyCloseOfferCallback(boolean inSuccess);
	static native void InitDataFail();
	static native void FinishTweet(boolean result);
	static native void CallbackWriteFeed(boolean result);
	static native void LoginGuest(String inID, String inPassword);	
	static native void CallbackNickName(String nickName, int nResult);	

	static native void RemoveLoginListener();
	static native void CreateGuestAccount(String inID, String inPassword);	
	static native void SetAgreement(boolean inAgreed);
	
	// 페이스북 관련 콜백 으로 java 에서 사용
	static native void FacebookSetMyID(String myID, String myName, String myInfo);
	/**
	 * The two arrays are parallel: the entry at index i of aName belongs to the ID at index i of
	 * aID.
	 */
	static native void FacebookGetFriendID(String[] aID, String[] aName);
	static native void FacebookLoginSuccess();
	static native void FacebookLoginFail();

    // GCM 관련
    static native void SetGcmRegistrationId(String registrationId);
    static native void ReceiveGcmMessage(String message);
	
	static
	{
		// If the library cannot be loaded, class initialization fails, and every later call into
		// this bridge fails with it.
		System.loadLibrary("FEngineNDK");
	}
}
