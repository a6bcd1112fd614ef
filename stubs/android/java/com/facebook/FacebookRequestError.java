package com.facebook;

/** Stand-in for the Facebook SDK's FacebookRequestError: why a stand-in Graph API request failed. */
public class FacebookRequestError {
	private final String errorMessage;

	FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return errorMessage;
	}
}
