package com.facebook;

/** Stand-in for the Facebook SDK's Response: a request's answer (result) or its error. */
public class Response {
	final Object result;
	private final FacebookRequestError error;

	Response(Object result, FacebookRequestError error) {
		this.result = result;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
