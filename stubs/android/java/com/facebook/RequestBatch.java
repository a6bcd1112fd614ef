package com.facebook;

/** Stand-in for the Facebook SDK's RequestBatch: requests run together by one RequestAsyncTask. */
public class RequestBatch {
	private final Request[] requests;

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask executeAsync() {
		return Request.executeBatchAsync(requests);
	}
}
