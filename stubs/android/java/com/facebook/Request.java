/*
 * The stub answers each request in memory with no network call, unlike the SDK, which sends it to
 * the Graph API. Parameters are stored but never read, so they change no answer.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Graph API Request, answered from the stand-in account: "me" is
 * Session.ACCOUNT, "me/friends" Session.FRIENDS, "me/permissions" the session's permissions, and a
 * POST succeeds only when the session holds publish_actions. Any request fails when the session
 * is not open.
 */
public class Request {
	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final HttpMethod method;
	private Bundle parameters;
	private Callback callback;

	public Request(Session session, String graphPath) {
		this(session, graphPath, null, HttpMethod.GET, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters;
		this.method = httpMethod;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, response -> callback.onCompleted((GraphUser) response.result, response));
	}

	@SuppressWarnings("unchecked")
	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted((List<GraphUser>) response.result, response));
	}

	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		return new RequestAsyncTask(requests).execute();
	}

	public RequestAsyncTask executeAsync() {
		return executeBatchAsync(this);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Answers the request and hands the answer to its callback. */
	void complete() {
		Response response = answer();
		if (callback != null) {
			callback.onCompleted(response);
		}
	}

	private Response answer() {
		if (session == null || !session.isOpened()) {
			return new Response(null, new FacebookRequestError("the session is not open"));
		}
		if (method == HttpMethod.POST) {
			boolean allowed = session.getPermissions().contains("publish_actions");
			return new Response(null, allowed ? null : new FacebookRequestError("posting to " + graphPath + " needs publish_actions"));
		}
		switch (graphPath) {
		case "me":
			return new Response(Session.ACCOUNT, null);
		case "me/friends":
			return new Response(new ArrayList<GraphUser>(Session.FRIENDS), null);
		case "me/permissions":
			return new Response(session.getPermissions(), null);
		default:
			return new Response(null, new FacebookRequestError("unknown path " + graphPath));
		}
	}
}
