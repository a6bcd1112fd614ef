/*
 * Every open and permission request here finishes inside the call, with no sign-in screen or
 * network call, unlike the SDK.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's Session: opening signs the stand-in account in at once (unless a
 * test called failNextLogin) and grants the asked permissions. The token and permissions stay in a
 * process-wide cache, as the SDK keeps them on the device, until closeAndClearTokenInformation; a
 * new Session finding them starts CREATED_TOKEN_LOADED.
 */
public class Session {
	/** The account every sign-in signs in as, and its friends (none until a test adds some). */
	public static final GraphUser ACCOUNT = new GraphUser("100000000000001", "Stand-in User");
	public static final List<GraphUser> FRIENDS = new ArrayList<GraphUser>();

	private static Session activeSession;
	private static boolean failNextLogin;
	private static String cachedToken;
	private static final List<String> cachedPermissions = new ArrayList<String>();

	private SessionState state;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private final List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		/**
		 * The behavior is ignored here. In the SDK it chooses how sign-in is shown.
		 */
		public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions.clear();
			this.permissions.addAll(permissions);
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			return setPermissions(Arrays.asList(permissions));
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = new ArrayList<String>(permissions);
		}

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this(activity, Arrays.asList(permissions));
		}
	}

	/** A test's own call: the next openForRead or openForPublish ends in CLOSED_LOGIN_FAILED. */
	public static void failNextLogin() {
		failNextLogin = true;
	}

	/** A test's own call: forgets the cached token, the friends and a pending failure. */
	public static void resetStandIn() {
		failNextLogin = false;
		cachedToken = null;
		cachedPermissions.clear();
		FRIENDS.clear();
	}

	public Session(Context context) {
		accessToken = cachedToken;
		permissions.addAll(cachedPermissions);
		state = accessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public static void saveSession(Session session, Bundle bundle) {
		bundle.putString("com.facebook.Session.token", session.accessToken);
		bundle.putStringArrayList("com.facebook.Session.permissions", new ArrayList<String>(session.permissions));
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return Collections.unmodifiableList(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Sign-in never leaves for another activity here, so there is no result to take. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Callbacks see OPENED or CLOSED_LOGIN_FAILED before this returns, with no OPENING state. The
	 * SDK reports OPENING first and finishes sign-in later.
	 */
	public void openForRead(OpenRequest request) {
		open(request);
	}

	public void openForPublish(OpenRequest request) {
		open(request);
	}

	/**
	 * Read and publish permissions are granted at once and in the same way here. The SDK asks the
	 * user through an authorization screen.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		requestNewPermissions(request);
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		cachedToken = null;
		cachedPermissions.clear();
		setState(SessionState.CLOSED, null);
	}

	private void open(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Session: only a new session can be opened, not one " + state);
		}
		if (request.callback != null) {
			addCallback(request.callback);
		}
		if (failNextLogin) {
			failNextLogin = false;
			accessToken = null;
			permissions.clear();
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("sign-in failed"));
			return;
		}
		if (accessToken == null) {
			accessToken = UUID.randomUUID().toString();
		}
		grant(request.permissions);
		setState(SessionState.OPENED, null);
	}

	private void requestNewPermissions(NewPermissionsRequest request) {
		if (!state.isOpened()) {
			throw new UnsupportedOperationException("Session: new permissions need an open session, not one " + state);
		}
		grant(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	private void grant(List<String> asked) {
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		cachedToken = accessToken;
		cachedPermissions.clear();
		cachedPermissions.addAll(permissions);
	}

	/**
	 * Callbacks run at once on the calling thread. The SDK posts them through a handler.
	 */
	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
