package com.facebook;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook SDK's RequestAsyncTask: runs its requests against the stand-in account
 * and completes their callbacks on the main looper, in order.
 */
public class RequestAsyncTask {
	private final Request[] requests;

	public RequestAsyncTask(Request... requests) {
		this.requests = requests;
	}

	public RequestAsyncTask execute() {
		new Handler(Looper.getMainLooper()).post(() -> {
			for (Request request : requests) {
				request.complete();
			}
		});
		return this;
	}
}
