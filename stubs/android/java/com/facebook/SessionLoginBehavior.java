package com.facebook;

/** Stand-in for the Facebook SDK's SessionLoginBehavior: the stand-in signs in the same way for each. */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
