package com.facebook.model;

/** Stand-in for the Facebook SDK's GraphUser: a user's id and name as the stand-in Graph API answers them. */
public class GraphUser {
	private final String id;
	private final String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
