package com.android.util;

/**
 * Stand-in for the in-app billing helper's IabResult: whether a store request succeeded, with
 * the store's message.
 */
public class IabResult {
	final boolean mSuccess;
	final String mMessage;

	IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
